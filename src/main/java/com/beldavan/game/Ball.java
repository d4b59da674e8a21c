package com.beldavan.game;

// ボールデータ
public class Ball {
	public double X, Y; // 位置
	public int VX; // 横速度
	public double VY; // 縦速度
	public boolean addflg; // 使用中
	public boolean strongflg; // 強いボール
}
