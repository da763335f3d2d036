/*
 * Player-controlled tank. tick moves it at a speed doubled on ice, applies the shared item when
 * touched, then resolves border, cell and enemy collisions and keeps the helmet aligned. Kills and
 * item pickups add to SceneMain.totalScore and award an extra life each time the total crosses a
 * multiple of 20000. setGrade maps the grade to bullet speed, bullet count, bullet hit depth and
 * movement frames.
 */
package newWind.tank.common;

import android.graphics.Bitmap;

import newWind.tank.game.R;

public class PlayerTank extends Tank {

	protected int grade;

	protected Helmet helmet;

	protected boolean active = false;

	protected int[] destroyEnemyNums = new int[SceneMain.MAX_ENEMY_APPEAR_PROTOTYPE_NUM / 2];

	protected int eatItemNum = 0;

	public PlayerTank(Bitmap image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	public void tick() {

		super.tick();

		// Nothing moves or collects until the tank is both visible and active.
		if (this.visible == false || active == false)
			return;

		int oldX = this.x;
		int oldY = this.y;

		if (inIce)
			this.speed = SceneMain.PLAYER_STAND_SPEED * 2;
		else
			this.speed = SceneMain.PLAYER_STAND_SPEED;

		move();

		if (collidesWith(SceneMain.sItem, false)) {

			if (SceneMain.sItem.getType() == SceneMain.ITEM_TANK) {
				SoundUtil.playSE(R.raw.numplus);
			} else if (SceneMain.sItem.getType() == SceneMain.ITEM_BOMB) {
				SoundUtil.playSE(R.raw.explodeenemy);
				SoundUtil.playSE(R.raw.itemeat);
			}

			else {
				SoundUtil.playSE(R.raw.itemeat);
			}
			switch (SceneMain.sItem.getType()) {
			case SceneMain.ITEM_HELMET:
				SceneMain.sHelmet.setKeepFrames(SceneMain.SECOND10_FRAMES);
				SceneMain.sPlayer.updateHelmetPos();
				break;

			case SceneMain.ITEM_BOMB:
				// Each visible enemy is replaced by a big explosion at the same slot index, then
				// stopped, removed from the layer manager and cleared to null.
				for (int i = 0; i < SceneMain.sEnemys.length; i++) synchronized (SceneMain.sEnemys) {
					if (SceneMain.sEnemys[i] != null
							&& SceneMain.sEnemys[i].isVisible()) {
						SceneMain.sBigExplodes[i]
								.AlignCenterWith(SceneMain.sEnemys[i]);

						SceneMain.sBigExplodes[i].setVisible(true);
						SceneMain.sBigExplodes[i]
								.setOwnerType(BigExplode.OWNER_TYPE_EAT_ITEM);
						SceneMain.sEnemys[i].stop();
						SceneMain.layerManager.removeLayer(SceneMain.sEnemys[i]);
						SceneMain.sEnemys[i] = null;
					}
				}
				break;
			case SceneMain.ITEM_CLOCK:
				SceneMain.clockEated = true;
				SceneMain.clockEated_counter = 0;
				break;

			case SceneMain.ITEM_SHOVEL:
				SceneMain.map.setCenterGround(SceneMain.TILE_IRON);
				SceneMain.shovelEated = true;
				SceneMain.shovelEated_LastShinning = false;
				SceneMain.shovelEated_counter = 0;
				break;

			case SceneMain.ITEM_TANK:
				SceneMain.curPlayerNum++;
				break;

			case SceneMain.ITEM_GRADE:
				setGrade(++grade);
				break;
			}
			// The score popup uses the slot just past the enemy slots, index MAX_SCREEN_ENEMY_NUM.
			SceneMain.sScores[SceneMain.MAX_SCREEN_ENEMY_NUM]
					.AlignCenterWith(SceneMain.sItem);
			SceneMain.sItem.setVisible(false);

			eatItem();
			SceneMain.sScores[SceneMain.MAX_SCREEN_ENEMY_NUM]
					.setValue(500);

			SceneMain.sScores[SceneMain.MAX_SCREEN_ENEMY_NUM].setVisible(true);
		}

		if (collidesBorder()) {
			revizeWithBorder();
		} else if (!CheckCellCollistion(true, true)) {

			if (!collidesWhenBore) {
				for (int i = 0; i < SceneMain.sEnemys.length; i++) {
					if (SceneMain.sEnemys[i] != null
							&& !SceneMain.sEnemys[i].collidesWhenBore) {

						if (collidesWith(SceneMain.sEnemys[i], true)) {
							this.setPosition(oldX, oldY);
							break;
						}
					}
				}
			} else {
				CheckCollidesWhenBore();
			}
		}

		if (withHelmet())
			this.helmet.setPosition(x, y);
	}

	public void DestroyEnemy(int EnemyPrototype) {

		// Prototypes wrap modulo half of MAX_ENEMY_APPEAR_PROTOTYPE_NUM, so kind k scores
		// (k+1)*100.
		EnemyPrototype %= (SceneMain.MAX_ENEMY_APPEAR_PROTOTYPE_NUM / 2);
		this.destroyEnemyNums[EnemyPrototype]++;

		// Example: going from 19900 to 20200 changes totalScore/20000 from 0 to 1, which grants
		// one life.
		SceneMain.totalScore += (EnemyPrototype + 1) * 100;
		// 每20000分奖励一条命
		if ((SceneMain.totalScore / 20000) != ((SceneMain.totalScore - (EnemyPrototype + 1)
				* 100) / 20000)) {
			SceneMain.curPlayerNum++;
			SoundUtil.playSE(R.raw.numplus);
		}
	}

	public int[] getDestroyEnemyNums() {
		return this.destroyEnemyNums;
	}

	public void eatItem() {
		this.eatItemNum++;
		SceneMain.totalScore += 500;
		if ((SceneMain.totalScore / 20000) != ((SceneMain.totalScore - 500) / 20000)) {
			SceneMain.curPlayerNum++;
			SoundUtil.playSE(R.raw.numplus);
		}
	}

	public void setGrade(int grade) {

		speed = SceneMain.PLAYER_STAND_SPEED;
		bulletSpeed = SceneMain.BULLET_STAND_SPEED;

		if (grade >= 1)
			bulletSpeed *= 2;

		setMaxBulletNum(1);

		if (grade >= 2)
			setMaxBulletNum(2);

		if (grade >= 3) {
			// Grade is capped at 3, which also caps the frame indices at 6 and 7.
			grade = 3;

			// hitDeep is set only on the first maxBulletNum bullets, as configured above.
			for (int i = 0; i < maxBulletNum; i++) {
				bullets[i].hitDeep = 2;
			}
		} else {
			for (int i = 0; i < maxBulletNum; i++) {
				bullets[i].hitDeep = 1;
			}
		}

		// Frames come in pairs per grade, so grade g uses frames 2g and 2g+1.
		int[] frame0 = { grade * 2 };
		int[] frame1 = { grade * 2 + 1 };
		setMoveFrame(frame0, frame1);

		this.grade = grade;
	}

	public void setHelmet(Helmet helmet) {
		this.helmet = helmet;
	}

	public void updateHelmetPos() {
		helmet.setPosition(x, y);
		helmet.setVisible(true);
	}

	public boolean withHelmet() {
		return helmet != null && helmet.isVisible();
	}

	public void CheckCollidesWhenBore() {
		// 检查是否仍与敌方坦克重叠
		boolean collides = false;
		for (int i = 0; i < SceneMain.MAX_SCREEN_ENEMY_NUM; i++) {
			if (SceneMain.sEnemys[i] != null && collidesWith(SceneMain.sEnemys[i], true)) {

				collides = true;
				break;
			}
		}

		// Clears collidesWhenBore once no enemy overlaps, after which normal enemy blocking
		// resumes.
		collidesWhenBore = collides;
	}

	public void clearNums() {
		for (int i = 0; i < destroyEnemyNums.length; i++) {
			destroyEnemyNums[i] = 0;
		}
		eatItemNum = 0;
	}
}
