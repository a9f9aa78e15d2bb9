/*
 * Shows text that wraps to the area's width and scrolls vertically through a child Scroller.
 * setText measures the wrapped height and hands it to the scroller as content size, and onDraw
 * draws the text shifted by the scroller's current y inside a clip. The scroller is created in
 * onOpen, so setText and onDraw need onOpen to have run.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class	TextArea extends Component{

	public final int PC_START_INI = 0;

	private final int DF_START  = 0;
	private final int DF_IMG_IF = 0;	// I/F画像
	private final int DF_MAX_NUM = 1;


	private DataFrame	df = null;
	private String		text = "";

	private Scroller	scroller = null;

	@Override
	protected void onOpen()
	{
		Log.i("[onOpen]");

		scroller = new Scroller();
		add(scroller);
		scroller.enable(true);
		scroller.visible(true);
		scroller.setScrollBarOffset(-20, 0);
		// An area placed before it was opened sizes its scroller here.
		scroller.setPos(0, 0, getWidth(), getHeight());
		gotoPc(PC_START_INI);
	}

	@Override
	protected void onClose(){
		Log.i("[onClose]");

		if( scroller != null )
		{
			scroller = null;
		}

		if( df != null )
		{
			df.release();
			df = null;
		}
	}

	@Override
	protected void onProc(int pc)
	{
		switch( pc )
		{
		case PC_START_INI:
			break;
		}
	}

	@Override
	protected boolean onEvent( int compId, int eventId, int param)
	{
		// No events are handled; every one reports false.
		boolean ret = false;

		switch( compId )
		{
		default:
			break;

		}

		return ret;
	}

	@Override
	protected void onDraw(Graphics g, int pc, int x, int y)
	{
		int w = getWidth();
		int h = getHeight();

		// draw background
		g.setColor(0x000000);

		// The clip limits the wrapped text to the area while it is drawn offset by the scroll
		// position, and clearClip afterwards keeps it from affecting later drawing.
		core.setClip(x, y, w+6, h);

		// スクロール位置に合わせて折り返し文字列を描画する
		core.drawWrapString(g, text, x, y + scroller.getScrollY(), w, 39321, 17, 4, '\n');

		core.clearClip();
	}

	public void show()
	{
		enable(true);
		visible(true);

		joinPc(PC_START_INI);
	}

	public void hidden()
	{
		enable(false);
		visible(false);
	}

	@Override
	public void setPos( int x, int y, int w, int h )
	{
		super.setPos(x, y, w, h);

		// The null check covers calls made before onOpen; after it, each resize keeps the scroller
		// filling the whole area from 0,0.
		if( scroller != null )
		{
			scroller.setPos(0, 0, w, h);
		}
	}

	public void	setText( String bmp )
	{
		// Height is measured against the current getWidth, and setPos does not re-measure, so
		// after a width change setText must be called again for the content size to match.
		text = bmp;

		// 単純に改行だけ対応するパターン（4byte無視）
		int textHeight = core.getWrapStringHeight(text, 0, 0, getWidth(), 65535, 17, 4, '\n');

		// スクロールの最大値を設定する
		scroller.setContentsSize( getWidth(), textHeight );
	}

}
