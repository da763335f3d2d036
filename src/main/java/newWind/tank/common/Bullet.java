/*
 * Moves a bullet on its own thread, about every 16 ms, and resolves what it hits: the border, a
 * map cell, an opposing bullet or an opposing tank. The master tank picks the side. A bullet owned
 * by SceneMain.sPlayer tests enemy bullets and enemies; any other bullet tests player bullets and
 * the player. Cell hits add damage bits to a 16-bit mask through hitCell and deepBroke, or break
 * the base tile. Explosion sprites are reused by index: small ones share this bullet's index in
 * sBullets, and big ones use the enemy's slot, the slot after them for the player, and the next
 * one for the base.
 */
package newWind.tank.common;

import android.graphics.Bitmap;

import newWind.tank.game.GameView;
import newWind.tank.game.R;

public class Bullet extends Sprite implements Runnable {
	private long begin, end;
	private volatile boolean run = false;
	/**
	 * Compared by identity with SceneMain.sPlayer to choose the player or the enemy side.
	 */
	protected Tank master;
	/**
	 * 假如子弹碰到砖墙，砖墙被破坏的方式 1 表示摧毁一个 2表示摧毁二个
	 */
	int hitDeep = 1;

	public Bullet(Bitmap bitmap, int width, int height) {
		super(bitmap, width, height);
	}

	public void run() {
		while (run) {
			begin = System.currentTimeMillis();
			if (visible) {
				// Set only for hits that end in a small explosion; bullet-on-bullet and helmet
				// hits hide the bullet without one.
				boolean collides = false;
				if (collidesBorder()) {
					collides = true;
					if (master == SceneMain.sPlayer) {
						SoundUtil.playSE(R.raw.hitboarder);
					}
				} else if (CheckCellCollistion(false, false)) {
					hitCell();
					collides = true;
				} else {

					if (master == SceneMain.sPlayer) {
						// 玩家对地方子弹
						for (int i = 0; i < SceneMain.MAX_ENEMY_BULLET_NUM
								* SceneMain.MAX_SCREEN_ENEMY_NUM; i++) {
							if (collidesWith(SceneMain.sBullets[i], false)) {
								SceneMain.sBullets[i].setVisible(false);
								this.setVisible(false);
								break;
							}
						}

						// Skipped if a bullet clash just hid this one; the lock on sEnemys covers
						// the slot being nulled below when an enemy dies.
						if (visible) synchronized (SceneMain.sEnemys) {
							// 检测是否打中地方坦克
							for (int i = 0; i < SceneMain.MAX_SCREEN_ENEMY_NUM; i++) {
								if (SceneMain.sEnemys[i] != null && collidesWith(SceneMain.sEnemys[i], false)) {
									collides = true;
									SceneMain.sEnemys[i].getHit();
									// On a kill, the explosion in the enemy's slot takes the
									// enemy's score for showScore, and the slot is freed for the
									// next spawn; only the first enemy hit is handled.
									if (SceneMain.sEnemys[i].HP == 0) {
										SceneMain.sPlayer.DestroyEnemy(SceneMain.sEnemys[i].getType());
										SceneMain.sBigExplodes[i].AlignCenterWith(SceneMain.sEnemys[i]);
										SceneMain.sBigExplodes[i].setVisible(true);
										SceneMain.sBigExplodes[i]
												.setOwnerType(BigExplode.OWNER_TYPE_DESTROY_ENEMY);
										SceneMain.sBigExplodes[i].value = SceneMain.sEnemys[i]
												.getScore();
										SceneMain.layerManager
												.removeLayer(SceneMain.sEnemys[i]);
										SceneMain.sEnemys[i].stop();
										SceneMain.sEnemys[i] = null;
										SoundUtil.playSE(R.raw.explodeenemy);
									} else {
										SoundUtil.playSE(R.raw.hitheavy);
									}
									break;
								}
							}
						}
					} else {
						// 地方对玩家子弹
						for (int i = SceneMain.MAX_ENEMY_BULLET_NUM
								* SceneMain.MAX_SCREEN_ENEMY_NUM; i < SceneMain.MAX_ENEMY_BULLET_NUM
								* SceneMain.MAX_SCREEN_ENEMY_NUM
								+ SceneMain.MAX_PLAYER_BULLET_NUM; i++) {
							if (collidesWith(SceneMain.sBullets[i], false)) {
								SceneMain.sBullets[i].setVisible(false);
								this.setVisible(false);
								break;
							}
						}
						// 检测是否打中玩家
						if (isVisible()) {
							if (collidesWith(SceneMain.sPlayer, false)) {
								if (!SceneMain.sPlayer.withHelmet()) {
									collides = true;
									// The big explosion just after the enemy slots is the
									// player's, and the player's grade drops back to 0.
									SceneMain.sBigExplodes[SceneMain
											.MAX_SCREEN_ENEMY_NUM]
											.AlignCenterWith(SceneMain.sPlayer);
									SceneMain.sBigExplodes[SceneMain
											.MAX_SCREEN_ENEMY_NUM]
											.setVisible(true);
									SceneMain.sBigExplodes[SceneMain
											.MAX_SCREEN_ENEMY_NUM]
											.setOwnerType(BigExplode.OWNER_TYPE_DESROY_PLAYER);
									SceneMain.sPlayer.setVisible(false);
									SceneMain.sPlayer.active = false;
									SceneMain.sPlayer
											.setGrade(0);
									SoundUtil.playSE(R.raw.explodeplayer);
								} else {
									// With the helmet on, the bullet just disappears.
									this.setVisible(false);
								}
							}
						}
					}
				}
				if (collides) {
					genSmallExplode();
					this.setVisible(false);
				} else {
					// A bullet hidden by a clash in this pass does not move.
					if (visible) {
						move();
					}
				}
			}
			end = System.currentTimeMillis();
			if (end - begin < 16) {
				try {
					Thread.sleep(16 - end + begin);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (SceneMain.gamePaused) {
				synchronized (GameView.mainThread) {
					try {
						if (SceneMain.gamePaused)
							GameView.mainThread.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public final void setMaseter(Tank tank) {
		master = tank;
	}

	public final Tank getMaseter() {
		return master;
	}

	/** 生成一个小爆炸点 */
	private void genSmallExplode() {
		// The small explosion shares this bullet's index and sits at the middle of the leading
		// edge: top for direction 0, right for 1, bottom for 2, left for 3.
		int bulletIdx = getIndex();
		int cx = 0;
		int cy = 0;
		switch (curDir) {
		case 0:
			cx = x + width / 2;
			cy = y;
			break;
		case 1:
			cx = x + width;
			cy = y + height / 2;
			break;
		case 2:
			cx = x + width / 2;
			cy = y + height;
			break;
		case 3:
			cx = x;
			cy = y + height / 2;
			break;
		default:
			break;
		}
		SceneMain.sSmallExplodes[bulletIdx].AlignCenterPostion(cx, cy);
		SceneMain.sSmallExplodes[bulletIdx].setVisible(true);
	}

	/**
	 * 当子弹消失后找到其索引
	 */
	private int getIndex() {
		// Returns 0 when this bullet is not in sBullets.
		int ret = 0;
		for (int i = 0; i < SceneMain.sBullets.length; i++) {
			if (SceneMain.sBullets[i] == this) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	public final void setHitDeep(int deep) {
		hitDeep = deep;
	}

	/**
	 * 攻击地图
	 */
	private void hitCell() {
		// 根据子弹的位置，定位当前单元格以及前一个单元格
		CellPostion cPos = new CellPostion();
		// The test point is the middle of the leading edge; going down or right it uses the last
		// pixel inside the bullet (y + height - 1 or x + width - 1).
		int dir = curDir;
		boolean inCellCenter = false;
		int cx, cy;
		// 如果方向是上或者下
		if (dir == 0 || dir == 2) {
			cx = x + width / 2;
			if (dir == 0) {
				cy = y;
			} else {
				cy = y + height - 1;
			}
			getCellPostion(cx, cy, cPos);
			// 测试是否正好到两单元格的中心位置
			if (cPos.brokenCol == 2) {
				inCellCenter = true;
			}
		} else {
			cy = y + height / 2;
			if (dir == 3) {
				cx = x;
			} else {
				cx = x + width - 1;
			}
			getCellPostion(cx, cy, cPos);
			// 测试是否正好到两单元格的中心位置
			if (cPos.brokenRow == 2) {
				inCellCenter = true;
			}
		}

		// 只处理子弹击中一个单元格或者两个单元格的情况
		// 子弹正好位于单元格中心
		if (inCellCenter) {
			Cell cell = getCellImpl(cPos.cellCol, cPos.cellRow);
			if (canBroken(cell)) {
				// The base tile is swapped for its broken tile and the explosion at
				// MAX_SCREEN_ENEMY_NUM + 1 is shown, instead of marking damage.
				if (cell.getTileId() == SceneMain.TILE_CENTER) {
					// 如果是基地中心
					SoundUtil.playSE(R.raw.explodeplayer);
					SceneMain.map.setCell(cPos.cellCol, cPos.cellRow,
							SceneMain.TILE_CENTER_BROKED);
					SceneMain.sBigExplodes[SceneMain.MAX_SCREEN_ENEMY_NUM + 1]
							.AlignCenterWith(cell);
					SceneMain.sBigExplodes[SceneMain.MAX_SCREEN_ENEMY_NUM + 1]
							.setVisible(true);
				} else {
					if (master == SceneMain.sPlayer) {
						SoundUtil.playSE(R.raw.hitearth);
					}
					deepBroke(cPos, dir, inCellCenter, true);
				}
			} else {
				// Sounds play only for player bullets.
				if (master == SceneMain.sPlayer) {
					SoundUtil.playSE(R.raw.hitboarder);
				}
			}
		} else {
			// 当前单元格
			Cell curCell = getCellImpl(cPos.cellCol, cPos.cellRow);
			if (canBroken(curCell)) {
				if (curCell.getTileId() == SceneMain.TILE_CENTER) {
					// 如果是基地中心
					SoundUtil.playSE(R.raw.explodeplayer);
					SceneMain.map.setCell(cPos.cellCol, cPos.cellRow,
							SceneMain.TILE_CENTER_BROKED);
					SceneMain.sBigExplodes[SceneMain.MAX_SCREEN_ENEMY_NUM + 1]
							.AlignCenterWith(curCell);
					SceneMain.sBigExplodes[SceneMain.MAX_SCREEN_ENEMY_NUM + 1]
							.setVisible(true);
				} else {
					// 第一个单元格可以摧毁的情况
					if (master == SceneMain.sPlayer) {
						SoundUtil.playSE(R.raw.hitearth);
					}
					deepBroke(cPos, dir, inCellCenter, true);
				}
			} else {
				if (master == SceneMain.sPlayer) {
					SoundUtil.playSE(R.raw.hitboard);
				}
			}
			// 前一个
			getPrevCellPostion(cPos, cPos);
			Cell cellPre = getCellImpl(cPos.cellCol, cPos.cellRow);
			if (canBroken(cellPre)) {
				if (cellPre.getTileId() == SceneMain.TILE_CENTER) {
					// 如果是基地中心
					SoundUtil.playSE(R.raw.explodeplayer);
					SceneMain.map.setCell(cPos.cellCol, cPos.cellRow,
							SceneMain.TILE_CENTER_BROKED);
					SceneMain.sBigExplodes[SceneMain.MAX_SCREEN_ENEMY_NUM + 1]
							.AlignCenterWith(cellPre);
					SceneMain.sBigExplodes[SceneMain.MAX_SCREEN_ENEMY_NUM + 1]
							.setVisible(true);
				} else {
					// 如果可以摧毁，则摧毁
					deepBroke(cPos, dir, inCellCenter, false);
				}

			} else {
				// 如果不能摧毁,则不进行任何操作
				return;
			}
		}
	}

	/**
	 * 摧毁砖块(cell)，把被摧毁的部分记入其破损值
	 */
	private void deepBroke(CellPostion cPos, int dir, boolean inCellCenter,
			boolean isCur) {
		// Nibble k of the mask stands for brokenRow k, and bit j within it for brokenCol j, so 16
		// bits cover a 4 by 4 grid.
		Cell cell = SceneMain.map.getCell(cPos.cellCol, cPos.cellRow);
		// 获得当前的值
		long oldVal = cell.getBrokedValues();
		// 本次被摧毁的部分
		long val = 0;
		// 当子弹正好到两个单元格的中心
		if (inCellCenter) {
			// 如果方向是上或者下
			if (dir % 2 == 0) {
				// For a vertical hit, hitDeep 1 sets one whole row: brokenRow 2 gives 15 << 8 =
				// 0x0F00. Otherwise it sets two rows starting at an even row: brokenRow 3 gives
				// 255 << 8 = 0xFF00.
				if (hitDeep == 1) {
					val = (15) << (cPos.brokenRow * 4);
				} else {
					val = (255) << (cPos.brokenRow / 2 * 8);
				}
			} else {
				// A horizontal hit sets the same column bits in all four rows; brokenCol 1 with
				// hitDeep 1 gives part 2 and val 0x2222.
				int part = 0;
				if (hitDeep == 1) {
					part = 1 << cPos.brokenCol;
				} else {
					part = 3 << ((cPos.brokenCol / 2) * 2);
				}
				val = part + (part << 4) + (part << 8) + (part << 12);
			}
		} else {
			// 如果正好是打的第一个单元格
			if (isCur) {
				// 如果方向是上或者下
				if (dir % 2 == 0) {
					// The first cell gets columns 0 and 1 of the row (3, or 0x33 across two rows);
					// the previous cell below gets columns 2 and 3 (12, or 0xCC).
					if (hitDeep == 1) {
						val = 3 << (cPos.brokenRow * 4);
					} else {
						val = (51) << (cPos.brokenRow / 2 * 8);
					}
				} else {
					int part = 0;
					if (hitDeep == 1) {
						part = 1 << cPos.brokenCol;
					} else {
						part = 3 << ((cPos.brokenCol / 2) * 2);
					}
					// Horizontally, the first cell gets rows 0 and 1 and the previous cell gets
					// rows 2 and 3.
					val = part + (part << 4);
				}
			} else {
				if (dir % 2 == 0) {
					if (hitDeep == 1) {
						val = 12 << (cPos.brokenRow * 4);
					} else {
						val = 0xCC << (cPos.brokenRow / 2 * 8);
					}
				} else {
					int part = 0;
					if (hitDeep == 1) {
						part = 1 << cPos.brokenCol;
					} else {
						part = 3 << ((cPos.brokenCol / 2) * 2);
					}
					val = (part << 8) + (part << 12);
				}
			}
		}
		// OR keeps earlier damage, so bits are only ever added here.
		long brokedValue = oldVal | val;
		cell.setBrokedValues(brokedValue);
	}

	/**
	 * 检测某个单元格是否可以摧毁
	 */
	private boolean canBroken(Cell cell) {
		// Passable cells never break, iron breaks only for a player bullet at grade 3, and every
		// other solid tile breaks.
		boolean ret = false;
		if (cell.bulletCanPass()) {
			ret = false;
		} else if (cell.getTileId() != SceneMain.TILE_IRON) {
			ret = true;
		} else if (cell.getTileId() == SceneMain.TILE_IRON
				&& master == SceneMain.sPlayer
				&& SceneMain.sPlayer.grade == 3) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Within this class, run is cleared only by stop().
	 */
	public void start() {
		run = true;
		Thread t = new Thread(this);
		t.start();
	}

	public void stop() {
		run = false;
	}

	private Cell getCellImpl(int col, int row) {
		// Positions off the map throw IndexOutOfBoundsException instead of returning a cell.
		if (col < 0 || col >= SceneMain.map.getColumns() || row < 0
				|| row >= SceneMain.map.getRows()) {
			throw new IndexOutOfBoundsException();
		} else {
			return SceneMain.map.getCell(col, row);
		}
	}

}
