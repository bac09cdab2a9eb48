public final class ViewProjector {
   public static int[] projected = new int[3];
   public static int eye;
   private static int focal;

   public static void setOrigin(int scale, int zoom) {
      // eye is half of zoom, e.g. zoom 300 gives 150.
      eye = zoom * 50 / 100;
      focal = scale;
   }

   /**
    * Scales x and y by eye/depth around the screen centre, relative to the hud item and focal
    * depth. y is skewed by the view slope times depth, and dest[2] keeps the depth.
    */
   public static void projectPoint(int[] dest, int rx, int rz, int ry) {
      int[] origin = ItemTable.get(LevelController.cameraHandle).position;
      rx = -(rx - origin[0]);
      ry = -(ry - origin[1]);
      rz = -(rz - focal);
      ry += ArrayOps.mul(LevelController.getViewSlope(), rz);
      int scale = ArrayOps.div(eye, rz);
      int centerX = Renderer.getWidth() >> 1;
      int centerY = Renderer.getHeight() >> 1;
      rx = centerX + ArrayOps.fromFixed(-ArrayOps.mul(rx, scale));
      ry = centerY + ArrayOps.fromFixed(-ArrayOps.mul(ry, scale));
      dest[0] = rx;
      dest[1] = ry;
      dest[2] = rz;
   }

   public static int projectScreenY(int rz, int ry) {
      ry = -(ry - ItemTable.get(LevelController.cameraHandle).position[1]);
      rz = -(rz - focal);
      int scale = ArrayOps.div(eye, rz);
      return (Renderer.getHeight() >> 1) + ArrayOps.fromFixed(-ArrayOps.mul(ry + ArrayOps.mul(LevelController.getViewSlope(), rz), scale));
   }

   public static int projectSize(int rx, int rz) {
      // Scales rx alone, with no centre offset.
      rz = -(rz - focal);
      int scale = ArrayOps.div(eye, rz);
      return ArrayOps.fromFixed(ArrayOps.mul(rx, scale));
   }
}
