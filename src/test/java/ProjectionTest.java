import static org.junit.Assert.*;

import org.junit.Test;

public class ProjectionTest {
	/** Fixed point of 13 bits: products and quotients through long, rounding down and up. */
	@Test
	public void fixedPoint() {
		// 300 and 200 scaled by 8192 multiply to about 4e12, past the int range, so the product
		// goes through long before shifting back.
		assertEquals(ArrayOps.scale(60000), ArrayOps.mul(ArrayOps.scale(300), ArrayOps.scale(200)));
		// 6 / 4 = 1.5, and 1.5 × 8192 = 12288.
		assertEquals(12288, ArrayOps.div(ArrayOps.scale(6), ArrayOps.scale(4)));
		assertEquals(ArrayOps.scale(3), ArrayOps.sqrt(ArrayOps.scale(9)));
		// -1 lies just below zero, so rounding down gives -1, not 0.
		assertEquals(-1, ArrayOps.fromFixed(-1));
		assertEquals(1, ArrayOps.ceilFixed(1));
	}

	/**
	 * In a throw: at depth eye before the focal plane the scale is one; projectPoint and projectScreenY
	 * agree; far off, the ground meets the horizon the scene draws.
	 */
	@Test
	public void projection() throws Exception {
		Phone.mainMenu();
		Phone.oneEvent(6);
		Phone.key(53);
		Phone.until(54);
		int eye = ViewProjector.eye;
		int[] p = new int[3];
		int[] hud = ItemTable.get(LevelController.cameraHandle).position;
		ViewProjector.projectPoint(p, 0, 0, 0);
		int near = p[2] - eye; // focal depth less eye
		ViewProjector.projectPoint(p, hud[0] + ArrayOps.scale(10), near, hud[1]);
		// At scale one, 10 units right of the camera land 10 pixels right of the screen centre.
		assertEquals(Phone.w / 2 + 10, p[0]);
		assertEquals(10, ViewProjector.projectSize(ArrayOps.scale(10), near));
		ViewProjector.projectPoint(p, 0, 1 << 20, 123456);
		assertEquals(p[1], ViewProjector.projectScreenY(1 << 20, 123456));
		int horizon = Phone.h / 2 - ArrayOps.ceilFixed(ArrayOps.slopeHeight(eye, LevelController.getViewSlope()));
		assertEquals(horizon, ViewProjector.projectScreenY(1 << 30, hud[1]));
	}
}
