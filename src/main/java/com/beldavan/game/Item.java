package com.beldavan.game;

// アイテムデータ
public class Item {
	public int X, Y; // 位置
	public int Itemflg; // 種類 (0: なし)
}
