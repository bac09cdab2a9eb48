/**
 * Draws the scene layers and objects projected through ViewProjector.
 */
public final class HudRenderer {
    // Fill rect for the gradient layers
    private static int[] rectScratch = new int[4];
    
    /** Sets the projection origin for the current level range. */
    public static void applyProjection() {
        // Uses the same level-54 split as GameScreen.
        if (LevelController.levelId < 54) {
            ViewProjector.setOrigin(245760, 245760);
        } else {
            ViewProjector.setOrigin(1638400, 4096000);
        }
    }

    /**
     * Draws all layers and objects for the given level.
     * 
     * @param action Level ID
     */
    public static void drawHud(int action) {
        boolean is3D = action < 54;
        
        // Layers 0 and 1 are drawn first so that every later object lands on top of them.
        drawIcon(LevelController.hudSprite, 0, is3D);
        drawIcon(LevelController.hudActor, 1, is3D);
        
        if (is3D) {
            drawIcon(LevelController.playerSprite, 3, true);
            
            // Second object only from level 51 on
            if (action >= 51) {
                drawIcon(LevelController.partnerSprite, 2, true);
            }
        } else {
            // Levels 54, 56, 58 and 59 draw a single layer-4 object
            if (action == 54 || action == 56 || action == 58 || action == 59) {
                drawIcon(LevelController.targetSprites[0], 4, false);
            } else {
                for (int i = 0; i < 5; i++) {
                    // Skip objects that were hit
                    if (!LevelController.targetHit[i]) {
                        drawIcon(LevelController.targetSprites[i], 6, false);
                    }
                }
            }
            
            // The layer 5 object is drawn only while airborne.
            if (LevelController.airborne) {
                drawIcon(LevelController.playerId, 5, false);
            }
        }
    }

    /**
     * Draws one node as the given layer type.
     * 
     * @param sprite Node index in ItemTable
     * @param layer Layer type (0 to 6)
     * @param has3D True below level 54
     */
    private static void drawIcon(int sprite, int layer, boolean has3D) {
        // Node position
        int[] bounds = ItemTable.get(sprite).position;
        
        int spriteId;
        if (layer != 5) {
            // Project the node position at ground level
            ViewProjector.projectPoint(ViewProjector.projected, bounds[0], bounds[1], 0);
            // projectPoint writes into the shared offsets array, which the code below reads; layer
            // 4 later overwrites it.
            spriteId = ItemTable.get(sprite).data[0];

        } else {
            ViewProjector.projectPoint(
                ViewProjector.projected, 
                bounds[0],
                bounds[1],
                bounds[2]
            );
            spriteId = 494;
        }
        
        // Projected screen X coordinate
        int x = ViewProjector.projected[0];
        int y;
        
        // In the non-3D case y is a horizon height that layers 0 and 1 use as their boundary.
        if (!has3D) {
            // Horizon line below the screen center
            y = (Renderer.getHeight() >> 1) - ArrayOps.ceilFixed(
                ArrayOps.slopeHeight(ViewProjector.eye, LevelController.getViewSlope())
            );
        } else {
            y = 0;
        }

        if (layer == 0) {
            // LAYER 0: upper gradient background
            ArrayOps.setToScreen(rectScratch);
            
            if (has3D) {
                // Horizontal tiling
                x %= Renderer.imageWidth(spriteId);
                // Java % keeps the dividend's sign, so a negative x gives an offset between -width
                // and 0.
                y = (Renderer.getHeight() < 100) ? 0 : (Renderer.getHeight() >> 3);
            } else {
                // Centered horizontally, ending at the horizon
                x = (Renderer.getWidth() - Renderer.imageWidth(spriteId)) >> 1;
                // The band ends at the horizon, and the image is moved up by its own height so its
                // bottom meets the horizon.
                rectScratch[3] = y;
                y -= Renderer.imageHeight(spriteId);
            }

            ArrayOps.fillGradient(
                rectScratch, 
                spriteId, 
                x, 
                y, 
                0xCCEEFF,
                0x66BBEE
            );
        } else if (layer == 1) {
            // LAYER 1: lower gradient background
            ArrayOps.setToScreen(rectScratch);
            
            if (has3D) {
                // Horizontal tiling over the bottom eighth
                x %= Renderer.imageWidth(spriteId);
                // For example, height 320 gives a band from y 280 that is 40 tall.
                rectScratch[1] = Renderer.getHeight() - (Renderer.getHeight() / 8);
                rectScratch[3] = Renderer.getHeight() / 8;
                y = Renderer.getHeight() * 7 / 8;
                
                ArrayOps.fillGradient(
                    rectScratch, 
                    spriteId, 
                    x, 
                    y, 
                    0x66BBEE,
                    0x559512
                );
            } else {
                // Centered band from the horizon downward
                rectScratch[1] = y;
                // The band runs from the horizon to the bottom of the screen.
                rectScratch[3] = Renderer.getHeight() - y;
                x = (Renderer.getWidth() - Renderer.imageWidth(spriteId)) >> 1;
                y = rectScratch[1];
                
                ArrayOps.fillGradient(
                    rectScratch, 
                    spriteId, 
                    x, 
                    y, 
                    0x66BBEE,
                    0xAADD55
                );
            }
        } else if (layer == 3 || layer == 2) {
            // LAYERS 2-3: sprites standing on the line at 7/8 of screen height
            
            // Layer 3 adds the node's image variant
            if (layer == 3) {
                spriteId += ItemTable.get(sprite).data[2];
            }
            
            // The sprite's bottom edge rests at 7/8 of the screen height.
            int spriteWidth = Renderer.imageWidth(spriteId);
            int spriteHeight = Renderer.imageHeight(spriteId);
            
            Renderer.drawImage(
                spriteId, 
                x - (spriteWidth >> 1),          // Center horizontally
                (Renderer.getHeight() * 7 / 8) - spriteHeight
            );
        } else if (layer == 5) {
            // LAYER 5: one of eight frames of image 494, chosen by projected size
            if (!LevelController.landed) {
                int arcHeight = ItemTable.get(sprite).data[1];
                
                // The node's data[1] is doubled and projected at the node's y to give the size
                // used for frame choice.
                arcHeight = ViewProjector.projectSize((arcHeight << 1), bounds[1]);
                
                int wobbleFrame;
                // For example, 12 selects frame 5 and 2 or below selects frame 0.
                if (arcHeight > 16)
                    wobbleFrame = 7;
                else if (arcHeight > 13)
                    wobbleFrame = 6;
                else if (arcHeight > 10)
                    wobbleFrame = 5;
                else if (arcHeight > 8)
                    wobbleFrame = 4;
                else if (arcHeight > 6)
                    wobbleFrame = 3;
                else if (arcHeight > 4)
                    wobbleFrame = 2;
                else if (arcHeight > 2)
                    wobbleFrame = 1;
                else
                    wobbleFrame = 0;
                
                x = (ViewProjector.projected[0]) - (Renderer.imageWidth(spriteId) >> 1);
                // The image is treated as a strip of eight equal frames stacked vertically.
                int frameHeight = Renderer.imageHeight(spriteId) / 8;
                // Shift the strip so the chosen frame is centered on the projected point
                y = ((ViewProjector.projected[1]) - wobbleFrame * frameHeight) - (frameHeight >> 1);
                
                // Clip to one frame
                int clipY = (ViewProjector.projected[1]) - (frameHeight >> 1);
                
                // For example, with an image 160 tall and a projected y of 100, frame 5 gives y =
                // -10 and a clip from 90 to 110, which shows exactly that frame.
                ArrayOps.beginClip();
                Renderer.setClip(0, clipY, Renderer.getWidth(), frameHeight);
                Renderer.drawImage(spriteId, x, y);
                ArrayOps.endClip();
            }
        } else if (layer == 4) {
            // LAYER 4: nested squares
            int squareHeight = ItemTable.get(sprite).data[1];
            
            squareHeight = ViewProjector.projectSize((squareHeight << 1), bounds[1]);
            
            // Five squares, from largest to smallest
            for (int i = 0; i < 5; i++) {
                // Alternate white and red
                if (i % 2 == 0) {
                    Renderer.setColor(0xFFFFFF);  // White
                } else {
                    Renderer.setColor(0xFF0000);  // Red
                }
                
                // For example, with height 50 the squares are 50, 40, 30, 20 and 10. All are
                // centred on (x, y - height/2).
                int squareSize = (squareHeight * (5 - i)) / 5;
                
                Renderer.fillRect(
                    ViewProjector.projected[0] - (squareSize >> 1),
                    ViewProjector.projected[1] - ((squareHeight + squareSize) >> 1),
                    squareSize,  // Width
                    squareSize   // Height
                );
            }

            // After landing, draw a bar through the player's projected position, clipped to the squares
            if (LevelController.landed) {
                // Set before the player is projected, because that projection overwrites offsets.
                // The clip matches the largest square.
                Renderer.setClip(
                    ViewProjector.projected[0] - (squareHeight >> 1),
                    ViewProjector.projected[1] - squareHeight,
                    squareHeight,
                    squareHeight
                );
                
                // Projected at the target node's y, which must be read before bounds is replaced
                // below.
                int playerRadius = ViewProjector.projectSize(
                    ItemTable.get(LevelController.playerId).data[1],
                    bounds[1]
                );
                
                // Project player position
                bounds = ItemTable.get(LevelController.playerId).position;
                // The bar is 2 pixels tall and 2 * (radius + 1) wide, centred on the player's
                // projected point.
                ViewProjector.projectPoint(ViewProjector.projected, bounds[0], bounds[1], bounds[2]);
                
                Renderer.setColor(0x000000);  // Black
                Renderer.fillRect(
                    ViewProjector.projected[0] - playerRadius - 1,
                    ViewProjector.projected[1] - 1,
                    (playerRadius + 1) << 1,
                    2
                );

                // Restores a full-screen clip for everything drawn afterwards.
                Renderer.setClip(0, 0, Renderer.getWidth(), Renderer.getHeight());
            }
        } else if (layer == 6) {
            // LAYER 6: sprite standing on the projected point
            int spriteWidth = Renderer.imageWidth(spriteId);
            int spriteHeight = Renderer.imageHeight(spriteId);
            
            Renderer.drawImage(
                spriteId, 
                x - (spriteWidth >> 1),
                ViewProjector.projected[1] - spriteHeight
            );
        }
    }
}
