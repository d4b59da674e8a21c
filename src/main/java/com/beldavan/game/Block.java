/*
 * Holds one moving block's position, per-step velocity, movement bounds and hits left; the
 * no-argument constructor leaves every field 0, the empty slot.
 */
package com.beldavan.game;

// 動くブロック
public class Block {
	public int X, Y; // 位置
	public int VX, VY; // 速度
	public int moveStartX, moveEndX, moveStartY, moveEndY; // 移動範囲
	public int blockType; // 残り回数 (0: なし, 4: 壁)

	// 空きスロット
	public Block() {
	}

	/**
	 * Stores each value as given, with no check that the position lies inside the bounds.
	 */
	public Block(int X, int Y, int VX, int VY, int moveStartX, int moveEndX,
			int moveStartY, int moveEndY, int blockType) {
		this.X = X;
		this.Y = Y;
		this.VX = VX;
		this.VY = VY;
		this.moveStartX = moveStartX;
		this.moveEndX = moveEndX;
		this.moveStartY = moveStartY;
		this.moveEndY = moveEndY;
		this.blockType = blockType;
	}
}
