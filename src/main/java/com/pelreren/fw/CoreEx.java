/*
 * Adapts Core to a screen drawn at twice the caller's coordinate scale, 640x960 pixels. Positions
 * from incoming events for the listed message codes are halved, and clip rectangles and string
 * positions from callers are doubled. The text methods share one pattern: each character is
 * measured as half or full glyph width. drawString then looks up each glyph in the ImageFont and
 * draws it. drawWrapString breaks lines and hands each line to drawString. getWrapStringHeight
 * repeats the same breaking without drawing, to report the resulting y.
 */
package com.pelreren.fw;

import javax.microedition.khronos.opengles.GL10;

public class CoreEx extends Core {
	
	private static final int POWER = 2;
	
	
	//--------------------------------------------------------------------------------
	// 初期化処理
	
	/// フォントイメージ初期化
	@Override
	protected void initImageFont(GL10 gl) {
		imageFont = new ImageFont();
		// The last argument is 36 divided by fontScale and rounded; for example, a fontScale of 2
		// gives 18.
		imageFont.init(gl, 3, 512, 512, Math.round(36 / fontScale));		
	}
	
	
	//--------------------------------------------------------------------------------
	// イベント受理
	
	/// イベント受理設定
	@Override
	public boolean onEvent(int msg, int wParam, int lParam, Object obj) {
		// wParam packs x in its low 16 bits and y in its high 16 bits, and lParam packs mx and my
		// the same way; the short casts keep the values signed, so 0xFFFF reads as -1.
		short x  = (short)(wParam & 0xFFFF);
		short y  = (short)((wParam >> 16) & 0xFFFF);
		short mx = (short)(lParam & 0xFFFF);
		short my = (short)((lParam >> 16) & 0xFFFF);
		
		// 座標付きイベントは座標を半分にする
		switch (msg) {
		// For these codes only, x and y are halved and repacked, while mx and my are repacked
		// unchanged. Division truncates toward zero, so x=301 becomes 150 and x=-3 becomes -1. All
		// other codes pass through untouched.
		case 0x80000000:
		case 0x80000001:
		case 0x80000002:
		case 0x80000003:
		case 0x80000005:
		case 0x80000006:
		case 0x80000007:
		case 0x80000008:
		case 0x80000009:
			wParam = ((x/2) & 0xFFFF) | (((y/2) & 0xFFFF) << 16);
			lParam = (mx & 0xFFFF) | ((my & 0xFFFF) << 16);
		}
		
		return super.onEvent(msg, wParam, lParam, obj);
	}
	
	
	//--------------------------------------------------------------------------------
	// 画像描画
	
	/// 表示領域設定
	@Override
	public void setClip(int x, int y, int width, int height) {
		// Caller units are doubled before clamping; for example, (300,0,40,10) becomes x=600 and
		// width=80, and the next check trims the width to 40.
		x = x*2;
		y = y*2;
		width  = width*2;
		height = height*2;
		
		// 画面サイズ(640x960)を超える分を切り詰める
	    if( x < 640 && x+width  >= 640)  width  = 640-x;
	    if( y < 960 && y+height >= 960) height = 960-y;
	    
		view.setScreenClip(x, y, width, height);
	}
	
	
	//--------------------------------------------------------------------------------
	// 文字描画
	
	/// 文字列表示
	@Override
	public void drawString(Graphics g, String string, int x, int y, int anchor) {
		// A null or empty string returns before charAt(0) could throw.
		if( string == null || string.length() == 0 ) return;
		
	    char ch = string.charAt(0);
	    int  cw = imageFont.getFontWidth();
	    int  ch_height = imageFont.getFontHeight();
	    int  cnt  = 0;
	    int  w    = 0;
	    
	    // Only the position is doubled; fw and fh are already display sizes taken from the font
	    // cell size times fontScale.
	    x = x*2;
	    y = y*2;
	    // 表示サイズ（フォントイメージのサイズに倍率を掛けたもの）
	    int  fw = Math.round(cw*fontScale);
	    int  fh = Math.round(ch_height*fontScale);
	    
	    // サイズ測定
	    while( ch != 0 ) {
    		// This pass only measures: control characters add nothing and half-size characters add
    		// fw/2. A NUL character ends the scan early, just as the end of the string does.
    		if( Character.isISOControl( ch ) == false ) {
    			if(isHalfSizeChar(ch)) w += fw/2;
    			else w += fw;
    		}
    		
    		if( ++cnt >= string.length() ) break;
   			ch = string.charAt(cnt);
	    }
		
	    // 補正（0x20:右揃え、0x40:左右中央、2:下揃え、4:上下中央）
	    if( (anchor & 0x20)  != 0 ) x -= w;
	    else if( (anchor & 0x40) != 0 ) x -= w/2;	
	    if( (anchor & 2)  != 0 ) y -= fh;
	    else if( (anchor & 4) != 0 ) y -= fh/2;	
	    
  	    // The drawing pass restarts at the first character, after the anchor shift.
  	    ch = string.charAt(0);
	    cnt  = 0;
		
		while( ch != 0 ) {
			
			if( Character.isISOControl( ch ) == false ) {
    			// 文字コード取得
    			int fontValue = imageFont.getFontValue(ch);
    			// When getFontValue returns 0 and appendChar returns true, continue repeats this
    			// character without advancing cnt, so its value is looked up again. If appendChar
    			// returns false, the 0 value is drawn as image 0, cell 0,0.
    			if (fontValue == 0) {
    				if (imageFont.appendChar(g, ch)) {
    					// 文字画面追加
    					continue;
    				}
    			}
    			
        		// The image index sits in bits 16-31, the column in bits 8-15 and the row in bits
        		// 0-7. For example, 0x00010302 with cw 24 gives image 1, sx 72 and sy 2*ch_height.
        		int f_idx = (fontValue >> 16) & 0xFFFF;
        		int sx = ((fontValue >> 8) & 0xFF) * cw;
        		int sy = ((fontValue >> 0) & 0xFF) * ch_height;
        		
    		    // 画面外処理
        	    if( x+fw >= 0 && x < 640 &&
        	    	y+fh >= 0 && y < 960 ) {
        	    	// Only glyphs that overlap the 640x960 screen are drawn, but x still advances
        	    	// for the skipped ones.
        	    	g.drawImageFont( imageFont.getImage(f_idx), x, y, fw, fh,
        	    						sx, sy, cw, ch_height, false, false );
        	    }
        	    
				if(isHalfSizeChar(ch)) {
					x += fw/2;
				} else {
					x += fw;
				}
			}
			
    		// 次の文字へ
    		if( ++cnt >= string.length() ) break;
   			ch = string.charAt(cnt);
	    }

	}

	/**
	 * <pre>
	 * 概要　：　文字列を折り返し表示し、表示結果のY座標を返す。
	 * 引数　：　Graphics g ... Graphicsクラス。
	 * 　　　　　s          ... 描画文字列。
	 * 　　　　　draw_cnt   ... 表示文字数。
	 * 　　　　　x          ... X座標。
	 * 　　　　　y          ... Y座標。
	 * 　　　　　width      ... ウィンドウ幅。
	 * 　　　　　height     ... ウィンドウ高さ。
	 * 　　　　　anchor     ... X基準点。
	 * 　　　　　l_space    ... 行間。
	 * 　　　　　r_code     ... 改行コード。
	 * 戻値　：　現在の文字表示座標Y。
	 * </pre>
	 */
	@Override
	public int drawWrapString(Graphics g, String s, int draw_cnt, int x, int y, 
						int width, int height, int anchor, int l_space, char r_code) {


		// The caller gets y back unchanged, so nothing moves.
		if( s == null || s.length() == 0 ) return y;

		int    draw_x = x;
		int    draw_y = y;
		int    char_x = x;
		String draw_s = "";
		char   c;

		// 幅高さの倍率補正
		width  *= POWER;
		height *= POWER;
		
		int    cnt    = 0;
		int    p_cnt  = -1;
		
	    int  cw = imageFont.getFontWidth();
	    int  ch_height = imageFont.getFontHeight();
	    cw = Math.round(cw*fontScale);
	    // Here cw and ch_height are display sizes, unlike in drawString. The line step is l_space
	    // plus half the display height: a height of 36 with l_space 4 gives 22 in caller units,
	    // which drawString doubles.
	    ch_height = Math.round(ch_height*fontScale);
	    // 行送り幅
	    int  line_h = l_space + ch_height/2;
	    
		// Each pass handles one character and stops once draw_cnt visible characters are placed,
		// once draw_y has moved more than height below y, or at the end of the string; newline and
		// control characters never count toward draw_cnt.
		for( ;; ) {
			// 指定文字数最大に描画したら終了
			if( cnt >= draw_cnt ) break;
			// 指定高さを超えたら終了
			if( draw_y-y > height ) break;
			// 文字列最後に来たら終了
			if( ++p_cnt >= s.length() ) break;
			// 次の文字
			c = s.charAt( p_cnt );
			
			// 改行チェック
			if( c == r_code ) {
			    if( draw_s.equals("") == false ) {
				    drawString( g, draw_s, draw_x, draw_y, anchor );
			    }
				draw_s  = "";
				draw_y += line_h;
				draw_x  = x;
				char_x  = x;
				continue;
			}
			else if( Character.isISOControl( c ) == true ) continue;	
			
			// 次の表示座標
			if(isHalfSizeChar(c)) {
				char_x += cw/2;
			} else {
				char_x += cw;
			}

			// 行幅を超えたら改行
			if( (char_x-x) >= width 
					&& c != '。' && c != '、' ) 
			{
				// 現時点までの文字を表示
			    if( draw_s.equals("") == false ) {
				    // A wrap happens when the character just measured ends at or beyond width. '。'
				    // and '、' never wrap, so they stay on the line even if they overhang it.
				    drawString( g, draw_s, draw_x, draw_y, anchor );
			    }
				draw_s = "";
				draw_y += line_h;
				draw_x = x;
				// c starts the new line, so char_x restarts at x plus the width of c.
				if(isHalfSizeChar(c)) {
					char_x = x + cw/2;
				} else {
					char_x = x + cw;
				}
			}

			// 描画文字列更新
			draw_s += c;
			// 表示文字数カウントアップ
			cnt++;
		}


		// The returned draw_y is the top of the last line drawn, not the point below it.
		if( draw_s.equals("") == false ) drawString( g, draw_s, draw_x, draw_y, anchor );

		return draw_y;
	}


	/**
	 * <pre>
	 * 概要　：　文字列を折り返し表示した時の、表示結果のY座標のみを返す。
	 * 引数　：　string     ... 描画文字列。
	 * 　　　　　draw_cnt   ... 表示文字数。
	 * 　　　　　x          ... X座標。
	 * 　　　　　y          ... Y座標。
	 * 　　　　　width      ... ウィンドウ幅。
	 * 　　　　　height     ... ウィンドウ高さ。
	 * 　　　　　anchor     ... X基準点。
	 * 　　　　　l_space    ... 行間。
	 * 　　　　　r_code     ... 改行コード。
	 * 戻値　：　現在の文字表示座標Y。
	 * </pre>
	 */
	@Override
	public int getWrapStringHeight( String string, int draw_cnt, int x, int y, int width,
						int height, int anchor, int l_space, char r_code ) {
						
	
		if( string == null || string.length() == 0 ) return y;

		int    draw_y = y;
		int    char_x = x;
		char   c;

		// 幅高さの倍率補正
		width  *= POWER;
		height *= POWER;
		
		int    cnt    = 0;
		int    p_cnt  = -1;
		
	    int  cw = imageFont.getFontWidth();
	    int  ch_height = imageFont.getFontHeight();
	    cw = Math.round(cw*fontScale);
	    ch_height = Math.round(ch_height*fontScale);
	    // 行送り幅
	    int  line_h = l_space + ch_height/2;
	    
		// The same stop, newline and wrap rules as drawWrapString apply here, so both methods
		// break lines at the same characters.
		for( ;; ) {
			// 指定文字数最大に描画したら終了
			if( cnt >= draw_cnt ) break;
			// 指定高さを超えたら終了
			if( draw_y-y > height ) break;
			// 文字列最後に来たら終了
			if( ++p_cnt >= string.length() ) break;
			// 次の文字
			c = string.charAt( p_cnt );
			
			// 改行チェック
			if( c == r_code ) {
				draw_y += line_h;
				char_x  = x;
				continue;
			}
			else if( Character.isISOControl( c ) == true ) continue;	
			
			// 次の表示座標
			if(isHalfSizeChar(c)) {
				char_x += cw/2;
			} else {
				char_x += cw;
			}

			// 行幅を超えたら改行
			if( (char_x-x) >= width 
					&& c != '。' && c != '、' ) 
			{
				draw_y += line_h;
				
				if(isHalfSizeChar(c)) {
					char_x = x + cw/2;
				} else {
					char_x = x + cw;
				}
			}

			// 表示文字数カウントアップ
			cnt++;
		}

		// Unlike drawWrapString, one more line_h is added when the last line holds any characters;
		// one short line from y=100 with line_h 22 returns 122. Text ending on r_code gets no
		// extra step.
		if( char_x != x ) draw_y += line_h;
		
		return draw_y;
		
	};

}
