/**
 * Creates scene entities in ItemTable and stores their indexes in LevelController fields. Each
 * entity is made by ItemTable.create, which sets a type and returns an id. A fresh data array is
 * then filled, with an image number in slot 0. Positions are either fixed values shifted left by
 * 13, or ArrayOps.scale results, sometimes divided by 100. initScene places the player and an
 * optional partner, spawnTargets places the player and either five targets or one, and the private
 * helpers build the HUD sprite and actor.
 */
public final class SceneLoader {

	public static void initScene(int startX, boolean hasPartner) {
		// Both initScene and spawnTargets create new HUD entries and overwrite these indexes, so
		// the most recent call decides which ones LevelController holds.
		LevelController.hudSprite = createSprite(477, 2900);
		LevelController.hudActor = createActor(490, 0);

		// startX goes through the same scale-then-divide-by-100 step as y.
		int idx = ItemTable.create(17, 0).id;
		ItemTable.get(idx).data = new int[4];
		ItemTable.get(idx).data[0] = 479;
		ItemTable.get(idx).data[1] = 5;
		ItemTable.get(idx).data[2] = 0;
		ItemTable.get(idx).position[0] = ArrayOps.scale(startX) / 100;
		ItemTable.get(idx).position[1] = ArrayOps.scale(2900) / 100;
		ItemTable.get(idx).position[2] = ArrayOps.scale(100) / 100;
		LevelController.playerSprite = idx;

		// partner sprite
		if (hasPartner) {
			// Integer division truncates toward zero, so any startX below 1000 gives no offset. A
			// startX of 2500 gives -2, which shifts to -16384.
			int offsetX = -startX / 1000;
			int partnerIdx = ItemTable.create(19, 0).id;
			ItemTable.get(partnerIdx).data = new int[12];
			ItemTable.get(partnerIdx).data[0] = 478;
			// data[11] keeps the same shifted offset that is added to position[0], so the
			// partner's x equals the player's scaled x plus this value.
			ItemTable.get(partnerIdx).data[11] = offsetX << 13;
			ItemTable.get(partnerIdx).position[0] = (ArrayOps.scale(startX) / 100) + (offsetX << 13);
			ItemTable.get(partnerIdx).position[1] = ArrayOps.scale(2900) / 100;
			LevelController.partnerSprite = partnerIdx;
		}
	}

	public static void spawnTargets(int sceneType) {
		LevelController.hudActor = createActor(490, 0);
		LevelController.hudSprite = createSprite(492, 0);

		int startX;
		int idx;
		int cols;

		// spawn the player sprite
		idx = ItemTable.create(18, 2).id;
		ItemTable.get(idx).data = new int[5];
		// data[1] uses the scale-then-divide-by-100 step, while the coordinates set below are
		// fixed shifted constants that are not scaled.
		ItemTable.get(idx).data[1] = ArrayOps.scale(40) / 100;
		ItemTable.get(idx).position[0] = 0;
		// 200 shifted by 13 is 1638400. position[2] is -1 shifted by 14, which is -16384.
		ItemTable.get(idx).position[1] = 200 << 13;
		ItemTable.get(idx).position[2] = -1 << 14;
		LevelController.playerId = idx;

		// target waves by level type
		if ((sceneType != 6) && (sceneType != 8) && (sceneType != 10) && (sceneType != 11)) {
			startX = -6;
			// x inputs start at -6 and step by 3, giving -6, -3, 0, 3 and 6. These positions are
			// scaled without dividing by 100, and targetSprites needs at least five slots.
			for (cols = 0; cols < 5; cols++) {
				idx = ItemTable.create(19, 0).id;
				ItemTable.get(idx).data = new int[12];
				ItemTable.get(idx).data[0] = 491;
				ItemTable.get(idx).position[0] = ArrayOps.scale(startX);
				ItemTable.get(idx).position[1] = ArrayOps.scale(160);
				LevelController.targetSprites[cols] = idx;
				startX += 3;
			}
		} else {
			int mi = ItemTable.create(18, 4).id;
			ItemTable.get(mi).data = new int[5];
			ItemTable.get(mi).data[1] = ArrayOps.scale(300) / 100;
			ItemTable.get(mi).position[0] = 0;
			// 160 shifted by 13 is 1310720.
			ItemTable.get(mi).position[1] = 160 << 13;
			LevelController.targetSprites[0] = mi;
		}
	}

	/**
	 * data[2] and data[3] hold the width and height that Renderer reports for spriteType; only y
	 * is set, so x keeps whatever value create gave it.
	 */
	private static int createSprite(int spriteType, int yOffset) {
		int idx = ItemTable.create(33, 0).id;
		ItemTable.get(idx).data = new int[8];
		ItemTable.get(idx).data[0] = spriteType;
		ItemTable.get(idx).data[2] = Renderer.imageWidth(spriteType);
		ItemTable.get(idx).data[3] = Renderer.imageHeight(spriteType);
		ItemTable.get(idx).position[1] = ArrayOps.scale(yOffset) / 100;
		return idx;
	}

	// both arguments are ignored; the actor is always image 490 at offset 0
	private static int createActor(int actorType, int yOffset) {
		int idx = ItemTable.create(19, 8).id;
		ItemTable.get(idx).data = new int[12];
		ItemTable.get(idx).data[0] = 490;
		ItemTable.get(idx).data[1] = Renderer.imageWidth(490);
		ItemTable.get(idx).data[2] = Renderer.imageHeight(490);
		ItemTable.get(idx).position[1] = ArrayOps.scale(0) / 100;
		return idx;
	}

	/**
	 * Makes a type-20 entity with data[0] fixed at 750, placed at the scaled offsets divided by
	 * 100 like the player in initScene.
	 */
	public static int createBlock(int blockType, int variant, int xOffset, int yOffset) {
		int idx = ItemTable.create(20, 0).id;
		ItemTable.get(idx).data = new int[1];
		ItemTable.get(idx).data[0] = 750;
		ItemTable.get(idx).position[0] = ArrayOps.scale(xOffset) / 100;
		ItemTable.get(idx).position[1] = ArrayOps.scale(yOffset) / 100;
		return idx;
	}
}
