/*
 * Shows a paged help screen of 12 pictures with matching scrolling texts, drawn over the shared
 * Hud background and the player sprite, which update animates each tick. handleKey only changes
 * fields: the page index, the shared dialogue flag and menuOpen. paint does all the motion. It
 * slides the sliders and title in or out by 10 pixels a frame through slideOffset, and draws the
 * page only once that offset reaches 0. After the menu is closed and Hud reports panelSlideEnded,
 * paint switches GameMain to another screen. The page, arrow-bob and slide state live here, while
 * the dialogue flag and scroll width live on the shared Hud.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen
  implements J2ME.GameScreen
{
  /**
   * Filled with 12 images by loadImages. Its length, not that of helpTexts, bounds selectedIndex
   * in handleKey and is the page total drawn in paint, so both arrays must keep the same length
   * (both hold 12).
   */
  private Image[] helpImages;
  /**
   * One text per page, picked by the same selectedIndex as helpImages and drawn by
   * drawScrollingText only when the slide-in has finished.
   */
  private String[] helpTexts = { "\u901a\u8fc7\u4f7f\u75282\uff0c4\uff0c6\uff0c8\u952e\u8fdb\u884c\u4e0a\u5de6\u53f3\u4e0b\u7684\u5bf9\u5e94\u64cd\u4f5c\uff0c\u5de6\u8f6f\u952e\u4e3a\u786e\u8ba4\uff0c\u53f3\u8f6f\u952e\u4e3a\u8fd4\u56de\u3002", "\u5728\u6267\u884c\u4efb\u52a1\u4e2d\uff0c4\u4e0e6\u952e\u4e3a\u5de6\u53f3\u79fb\u52a8\uff0c2\u952e\u4e3a\u8df3\u8dc3\uff0c5\u952e\u4e3a\u653b\u51fb\uff0c\u8fde\u7eed\u63095\u952e\u4e3a\u8fde\u7eed\u653b\u51fb\u30021\u548c3\u952e\u4e3a\u4f7f\u7528\u5bf9\u5e94\u9053\u5177\uff0c7\uff0c*\uff0c9\u952e\u4e3a\u4f7f\u7528\u5bf9\u5e94\u6280\u80fd\u3002", "\u5728\u6e38\u620f\u4e2d\u53ef\u4ee5\u901a\u8fc7\u7279\u6b8a\u7d20\u6750\u8fdb\u884c\u7a00\u6709\u9053\u5177\u4e0e\u6b66\u5668\u6539\u9020\u7684\u5408\u6210\uff0c\u800c\u5408\u6210\u53ef\u5728\u603b\u90e8\u7684\u827e\u7c73\u4e3d\u5904\u8fdb\u884c\u3002\u5408\u6210\u7a00\u6709\u9053\u5177\u4e0e\u6b66\u5668\u6539\u9020\u65f6\u9700\u8981\u6709\u76f8\u5173\u7684\u7d20\u6750\u624d\u53ef\u4ee5\u5b8c\u6210\u3002", "\u89d2\u8272\u5347\u7ea7\u9700\u8981\u6307\u5b9a\u7684\u7ecf\u9a8c\u6570\u91cf\uff0c\u83b7\u5f97\u7ecf\u9a8c\u53ef\u9886\u53d6\u4efb\u52a1\uff0c\u5728\u5b8c\u6210\u4efb\u52a1\u7684\u8fc7\u7a0b\u4e2d\uff0c\u51fb\u5012\u5bf9\u624b\u83b7\u5f97\u3002\u7ecf\u9a8c\u503c\u4e3a\u6ee1\u540e\u89d2\u8272\u81ea\u52a8\u8fdb\u884c\u5347\u7ea7\u3002", "\u5728\u5feb\u6377\u83dc\u5355\u4e2d\u9009\u62e9\u80cc\u5305\uff0c\u9009\u62e9\u6b66\u5668\u8fdb\u884c\u88c5\u5907\uff0c\u88c5\u5907\u540e\u63090\u952e\u53ef\u4f7f\u7528\u6b66\u5668\uff0c\u4f46\u9700\u8981\u6709\u5bf9\u5e94\u7684\u5b50\u5f39\u6570\u3002\u6b66\u5668\u6ca1\u6709\u5b50\u5f39\u540e\u5c06\u4f1a\u81ea\u52a8\u8fdb\u884c\u8865\u5145\u3002", "\u5728\u5feb\u6377\u83dc\u5355\u4e2d\u9009\u62e9\u6280\u80fd\u88c5\u5907\uff0c\u53ef\u5c06\u6280\u80fd\u540c\u65f6\u88c5\u5907\u57287\uff0c*\uff0c9\uff0c\u4e09\u4e2a\u5feb\u6377\u680f\u4e2d\u5bf9\u5e94\u4f7f\u7528\u3002\u4f7f\u7528\u6280\u80fd\u4f1a\u6d88\u8017\u4e00\u5b9a\u7684\u6280\u80fd\u503c\u3002\u6280\u80fd\u503c\u4e0d\u8db3\u65f6\uff0c\u5c06\u65e0\u6cd5\u91ca\u653e\u3002", "\u5728\u6e38\u620f\u4e2d\uff0c\u89d2\u8272\u53ef\u4ee5\u901a\u8fc7\u6218\u6597\u83b7\u5f97\u7ecf\u9a8c\u8fdb\u884c\u89d2\u8272\u5347\u7ea7\uff0c\u800c\u6bcf\u4e2a\u6280\u80fd\u9700\u8981\u6709\u5bf9\u5e94\u7684\u89d2\u8272\u7b49\u7ea7\u624d\u53ef\u4ee5\u8fdb\u884c\u5b66\u4e60\u3002\u5230\u8fbe\u6307\u5b9a\u7b49\u7ea7\u540e\uff0c\u53ef\u5728\u603b\u90e8\u4e2d\u73cd\u59ae\u5904\u8d2d\u4e70\u6280\u80fd\u4e66\u8fdb\u884c\u6280\u80fd\u5b66\u4e60\u3002", "\u5728\u6e38\u620f\u4e2d\u6309\u53f3\u8f6f\u4ef6\u6253\u5f00\u5feb\u6377\u83dc\u5355\uff0c\u5728\u5feb\u6377\u83dc\u5355\u4e2d\u9009\u62e9\u80cc\u5305\uff0c\u627e\u5230\u4e00\u4e2a\u60f3\u8981\u88c5\u5907\u7684\u9053\u5177\u5e76\u4e14\u6309\u4e0b\u786e\u8ba4\u952e\uff0c\u6b64\u65f6\u53ef\u5c06\u9053\u5177\u88c5\u8f7d\u5230\u4e24\u4e2a\u9053\u5177\u5feb\u6377\u680f\u4e2d\u4efb\u610f\u4e00\u4e2a\u4f4d\u7f6e\uff0c\u63091\u548c3\u952e\u53ef\u5bf9\u5e94\u4f7f\u7528\uff0c\u6709\u4e9b\u975e\u4f7f\u7528\u9053\u5177\u4e0d\u53ef\u88c5\u5907\u3002", "\u6e38\u620f\u4e2d\uff0c\u73a9\u5bb6\u4f7f\u7528\u80cc\u5305\u9700\u8981\u6ce8\u610f\u6bcf\u4e2a\u7269\u54c1\u6240\u5360\u7684\u7a7a\u95f4\u91cf\uff0c\u5f53\u7269\u54c1\u5728\u80cc\u5305\u4e2d\u51fa\u73b0\u4e86\u7ea2\u8272\u683c\u5b50\uff0c\u5c06\u4e0d\u80fd\u653e\u8fdb\u80cc\u5305\uff0c\u5168\u7eff\u683c\u5b50\u72b6\u6001\u624d\u53ef\u4ee5\u653e\u8fdb\u80cc\u5305\u3002", "\u4ed3\u5e93\u7a7a\u95f4\u65e0\u9650\u5236\u3002\u53ef\u4ee5\u653e\u65e0\u9650\u4e2a\u7269\u54c1\u3002\u653e\u5165\u5230\u4ed3\u5e93\u65f6\uff0c\u5c06\u4f1a\u5c06\u6b64\u7269\u54c1\u5168\u90e8\u653e\u5165\u3002\u4f46\u53d6\u51fa\u7269\u54c1\u65f6\uff0c\u5c06\u4f1a\u8fdb\u884c\u7269\u54c1\u7684\u6570\u91cf\u8c03\u6574\u3002\u63090\u952e\u53ef\u4ee5\u5207\u6362\u80cc\u5305\u4e0e\u4ed3\u5e93\u54e6\uff01", "\u5728\u6e38\u620f\u4e2d\u53ef\u4ee5\u901a\u8fc7\u5b8c\u6210\u4efb\u52a1\u83b7\u5f97\u66f4\u591a\u7684\u7a00\u6709\u9053\u5177\u4e0e\u63d0\u5347\u81ea\u5df1\u7684\u80fd\u529b\u3002\u800c\u4efb\u52a1\u7684\u9886\u53d6\u4e0e\u4ea4\u4ed8\u662f\u5728\u603b\u90e8\u4e2d\u7684\u5965\u5361\u5e0c\u5c14\u5904\u8fdb\u884c\u3002\u9886\u53d6\u4e86\u652f\u7ebf\u4efb\u52a1\u540e\uff0c\u4e0d\u53ef\u9886\u53d6\u5267\u60c5\u4efb\u52a1\u3002\u652f\u7ebf\u4efb\u52a1\u6bcf\u6b21\u53ef\u9009\u62e9\u4e00\u4e2a\u8fdb\u884c\u3002", "\u5728\u6e38\u620f\u4e2d\u5267\u60c5\u4efb\u52a1\u662f\u63a8\u52a8\u6e38\u620f\u5267\u60c5\u53d1\u5c55\u7684\u4e00\u4e2a\u5173\u952e\u8981\u7d20\uff0c\u9886\u53d6\u5267\u60c5\u4efb\u52a1\u540e\u5c06\u4e0d\u53ef\u518d\u9886\u53d6\u652f\u7ebf\u4efb\u52a1\u3002\u9886\u53d6\u5267\u60c5\u4efb\u52a1\u53ef\u5728\u603b\u90e8\u4e2d\u7684\u6770\u62c9\u5fb7\u5904\u83b7\u5f97\u3002\u5267\u60c5\u4efb\u52a1\u4e0d\u53ef\u9009\u62e9\uff0c\u56fa\u5b9a\u53d1\u653e\u4e00\u4e2a\u5267\u60c5\u4efb\u52a1\u3002" };
  /**
   * True while the screen is shown. The right soft key (-7) clears it, which makes paint slide the
   * parts out and, once the Hud panel slide ends, leave the screen.
   */
  private boolean menuOpen = true;
  private int selectedIndex;
  /**
   * Pixels the side sliders and title are pushed off their rest position. It starts at 60, fully
   * out, and moves in steps of 10, so sliding in takes 6 frames: 60, 50, 40, 30, 20, 10, 0.
   */
  private byte slideOffset = 60;
  /**
   * 0 while arrowOffset grows, 1 while it shrinks.
   */
  private byte arrowDirection;
  private byte arrowOffset;
  private Image prevArrow;
  private Image nextArrow;
  private Image titleImage;
  
  public HelpScreen() {
    // Puts the player sprite on animation 1 and the shared scroll width at -1, the same value
    // handleKey writes on each page change, before the images are loaded.
    GameMain.instance.hud.player.playerSprite.setAnimation(1);
    GameMain.instance.hud.scrollTextWidth = -1;
    loadImages();
  }
  
  /**
   * Only flips flags and the page index; paint reacts to them on the next frame. Each group lists
   * several codes for one action, for example -5, -6 and 103 all toggle the dialogue flag.
   */
  public final void handleKey(int keyCode) {
    switch (keyCode)
    {
    case -5: 
    case -6: 
    case 103: 
      GameMain.instance.hud.dialogueShown = !GameMain.instance.hud.dialogueShown;
      return;
    case -2: 
    case -4: 
    case 98: 
    case 104: 
      // Paging is ignored while the dialogue is shown. Moving past the last page wraps, so with 12
      // images index 11 goes to 0.
      if (!GameMain.instance.hud.dialogueShown) {
        if (this.selectedIndex < this.helpImages.length - 1) {
          this.selectedIndex += 1;
        } else {
          this.selectedIndex = 0;
        }
        GameMain.instance.hud.scrollTextWidth = -1;
      }
      return;
    case -1: 
    case -3: 
    case 102: 
    case 116: 
      if (!GameMain.instance.hud.dialogueShown) {
        // Wraps from the first page back to the last, 0 to 11.
        if (this.selectedIndex > 0) {
          this.selectedIndex -= 1;
        } else {
          this.selectedIndex = (this.helpImages.length - 1);
        }
        GameMain.instance.hud.scrollTextWidth = -1;
      }
      break;
    case -7: 
      // -7 closes an open dialogue first; only a press with no dialogue shown closes the menu.
      if (GameMain.instance.hud.dialogueShown) {
        GameMain.instance.hud.dialogueShown = false;
      } else {
        this.menuOpen = false;
      }
      break;
    }
  }
  
  public final void update() {
    GameMain.instance.hud.player.playerSprite.nextFrame();
  }
  
  public final void paint(Graphics graphics) {
	    graphics.setFont(Fonts.font);
	    GameMain.instance.hud.drawScrollBackground(graphics);
	    // Keeps the player sprite at x 160, with y taken from the player's cellHeight; for
	    // example, cellHeight 20 gives 240 - 80 + 30 = 190.
	    GameMain.instance.hud.player.playerSprite.setPosition(160, 240 - 4 * GameMain.instance.hud.player.cellHeight + 30);
	    GameMain.instance.hud.startEffect(false);
	    GameMain.instance.hud.paintEffect(graphics);
	    GameMain.instance.hud.player.handleAction(3);
	    GameMain.instance.hud.player.playerSprite.paint(graphics);
	    // Left sliders rest at x 18 and shift left by slideOffset, right ones rest at 302 and
	    // shift right. At offset 60 they start at -42 and 362 and close in together.
	    Hud.drawSlider(graphics, 18 - this.slideOffset, 51, 97, 1);
	    Hud.drawSlider(graphics, 18 - this.slideOffset, 66, 97, 1);
	    Hud.drawSlider(graphics, 302 + this.slideOffset, 51, 96, 2);
	    Hud.drawSlider(graphics, 302 + this.slideOffset, 66, 96, 2);
	    // Anchor 17 is HCENTER | TOP in MIDP Graphics. The frame and title rise by slideOffset.
	    graphics.drawImage(GameMain.instance.hud.uiImages[10], 160, 45 - this.slideOffset, 17);
	    graphics.drawImage(this.titleImage, 160, 52 - this.slideOffset, 17);
	    // The page body is drawn only once the slide-in has fully ended.
	    if (this.slideOffset == 0) {
	      graphics.setColor(2892596);
	      graphics.fillRect(110, 180, 100, 23);
	      graphics.setColor(15263214);
	      graphics.fillRect(111, 181, 98, 21);
	      graphics.setColor(2892596);
	      graphics.fillRect(113, 183, 94, 17);
	      graphics.fillRect(115, 181, 2, 21);
	      graphics.fillRect(203, 181, 2, 21);
	      graphics.setColor(8946318);
	      graphics.fillRect(117, 200, 86, 2);
	      graphics.drawImage(this.helpImages[this.selectedIndex], 160, 185, 17);
	      // Page counter: the total is drawn left-aligned from x 164 and the 1-based current page
	      // right-aligned to x 157, with the separator icon between them, so index 2 reads 3 and
	      // 12.
	      Hud.drawLeftAlignedNumber(graphics, 164, 72, this.helpImages.length);
	      Hud.drawRightAlignedNumber(graphics, 164 - 7, 72, this.selectedIndex + 1);
	      graphics.drawImage(Hud.iconImages[10], 164 - 7, 72, 20);
	      // Anchors 24 (RIGHT | TOP) and 20 (LEFT | TOP) put the arrows on the outer sides of the
	      // box, and arrowOffset pushes each one outward.
	      graphics.drawImage(this.prevArrow, 112 - this.arrowOffset, 182, 24);
	      graphics.drawImage(this.nextArrow, 208 + this.arrowOffset, 182, 20);
	      // Arrows bob back and forth by up to 4 pixels
	      if (this.arrowDirection == 0) {
	        // The drawn offset runs 0, 1, 2, 3, 4, 4, 3, 2, 1, 0, holding each end for the frame
	        // in which the direction flips, so one full bob takes 10 frames.
	        if (this.arrowOffset < 4) {
	          this.arrowOffset += 1;
	        } else {
	          this.arrowDirection = 1;
	        }
	      } else if (this.arrowDirection == 1) {
	        if (this.arrowOffset > 0) {
	          this.arrowOffset -= 1;
	        } else {
	          this.arrowDirection = 0;
	        }
	      }
	    }
	    // The Hud panel follows menuOpen, and the end of its slide is what the exit check below
	    // waits for.
	    GameMain.instance.hud.drawPanel(graphics, this.menuOpen, 8, 3, -1);
	    if (this.menuOpen) {
	      // Stepped after drawing, so this frame's parts use the old offset. With steps of 10 from
	      // 60, the offset lands exactly on 0 and 60.
	      if (this.slideOffset > 0) {
	        this.slideOffset = ((byte)(this.slideOffset - 10));
	      }
	    } else if (this.slideOffset < 60) {
	      this.slideOffset = ((byte)(this.slideOffset + 10));
	    }

	    // A key press after the menu closes leaves the screen. Where it goes depends on openedFrom:
	    // 1 goes to screen 7, values above 1 go to screen 9, and anything else goes to screen 3.
	    // openedFrom is then reset to 0.
	    if ((Hud.panelSlideEnded) && (!this.menuOpen)) {
	      if (GameMain.instance.openedFrom > 0)
	      {
	        if (GameMain.instance.openedFrom == 1)
	        {
	          GameMain.instance.switchScreen(7);
	        }
	        else {
	          GameMain.instance.switchScreen(9);
	        }
	      } else {
	        GameMain.instance.switchScreen(3);
	      }
	      GameMain.instance.openedFrom = 0;
	      // Setting menuOpen back makes this exit branch run only once, since it needs menuOpen to
	      // be false.
	      this.menuOpen = true;
	    }
	    if (this.slideOffset == 0) {
	      // Drawn last so the text sits over the panel, and only with the slide fully in, like the
	      // page image.
	      GameMain.instance.hud.drawScrollingText(graphics, this.helpTexts[this.selectedIndex], 60, 238, 120);
	    }
	  }
  
  public final void pause() {}
  
  private void loadImages() { try {
      this.helpImages = new Image[12];
      // Loads /menu/bangzhu0.png to /menu/bangzhu11.png, one per page in index order.
      for (int i = 0; i < this.helpImages.length; i++) {
        this.helpImages[i] = Image.createImage(new StringBuffer().append("/menu/bangzhu").append(i).append(".png").toString());
      }
      this.prevArrow = Image.createImage("/app/daohang4.png");
      this.nextArrow = Image.createImage("/app/daohang6.png");
      this.titleImage = Image.createImage("/menu/wenzi4.png");
    }
    catch (Exception e) {} }
}
