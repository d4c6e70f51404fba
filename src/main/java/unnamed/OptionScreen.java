/*
 * Sound-volume options screen. The constructor loads the menu images, opens the menu and parks it
 * 60 px out of view. handleKey moves the shared MusicPlayer.volume in steps of 20 within 0..100,
 * starting the track when it rises from 0 and stopping it at 0, while the close key only clears
 * menuOpen. Each paint slides the menu 10 px toward its target, draws the volume bars and bouncing
 * arrows only when fully in, and after closing switches to the screen chosen by openedFrom.
 */
package unnamed;

import J2ME.GameScreen;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionScreen implements GameScreen {

   private Font font;
   private int[] barColors;
   private boolean menuOpen;
   private Image[] images;
   private byte menuOffset;
   private byte arrowOffset;
   private Image leftArrow;
   private Image rightArrow;
   private byte arrowDir;
   private Image textImg;


   public OptionScreen() {
      this.font = Fonts.font;
      this.font.getHeight();
      this.menuOpen = true;
      this.menuOffset = 60;
      // One color per volume bar, so the five entries cover volume/20 indices 0 to 4 at volume
      // 100.
      this.barColors = new int[]{16332623, 16683264, 16759040, 16771328, 12189440};
      GameMain.instance.hud.player.playerSprite.setAnimation(1);
      this.images = new Image[7];

      // If any load throws, every image after it stays null.
      try {
         this.images[0] = Image.createImage("/menu/guanbi.png");
         this.images[1] = Image.createImage("/menu/shengyin.png");
         this.images[2] = Image.createImage("/menu/shengyin2.png");
         this.images[3] = Image.createImage("/menu/zhendong.png");
         this.images[4] = Image.createImage("/menu/zhendong2.png");
         this.images[5] = Image.createImage("/menu/kai.png");
         this.images[6] = Image.createImage("/menu/guan.png");
         this.leftArrow = Image.createImage("/app/daohang4.png");
         this.rightArrow = Image.createImage("/app/daohang6.png");
         this.textImg = Image.createImage("/menu/wenzi3.png");
      } catch (Exception e) {
         ;
      }

   }

   public final void handleKey(int key) {
      switch(key) {
      // Closing only clears the flag; paint performs the slide-out and the screen switch.
      case -7:
         this.menuOpen = false;
         break;
      case -6:
         // This key mutes outright, dropping any volume straight to 0.
         MusicPlayer.volume = 0;
         GameMain.instance.musicOn = false;
         GameMain.instance.music.stopTrack();
         break;
      case -4:
      case 104:
         // music is taken from MusicPlayer.getInstance() before any call on it in this branch.
         GameMain.instance.music = MusicPlayer.getInstance();
         // At volume 100 the raise keys do nothing.
         if(MusicPlayer.volume < 100) {
            MusicPlayer.volume += 20;
            // Volume 20 right after a raise means it came up from 0, so the track is started
            // instead of only applying the volume. An openedFrom outside 0..2 starts no track but
            // still sets musicOn.
            if(MusicPlayer.volume == 20) {
               GameMain.instance.musicOn = true;
               if(GameMain.instance.openedFrom == 0) {
                  GameMain.instance.music.playTrack(0);
               } else if(GameMain.instance.openedFrom == 1) {
                  GameMain.instance.music.playTrack(0);
               } else if(GameMain.instance.openedFrom == 2) {
                  GameMain.instance.music.playTrack(3);
               }
               break;
            }

            GameMain.instance.music.applyVolume();
            break;
         }
         break;
      case -3:
      case 102:
         if(MusicPlayer.volume > 0) {
            MusicPlayer.volume -= 20;
            // The volume is applied before the zero check, so the step down to 0 is applied and
            // then the track stops.
            GameMain.instance.music.applyVolume();
            if(MusicPlayer.volume == 0) {
               GameMain.instance.musicOn = false;
               GameMain.instance.music.stopTrack();
            }
         }
      }

   }

   public final void update() {
      GameMain.instance.hud.player.playerSprite.nextFrame();
   }

   public final void paint(Graphics g) {
      GameMain.instance.hud.drawScrollBackground(g);
      // For example, a cellHeight of 16 gives a y of 240 - 64 + 30 = 206.
      GameMain.instance.hud.player.playerSprite.setPosition(160, 240 - 4 * GameMain.instance.hud.player.cellHeight + 30);
      GameMain.instance.hud.startEffect(false);
      GameMain.instance.hud.paintEffect(g);
      GameMain.instance.hud.player.handleAction(3);
      GameMain.instance.hud.player.playerSprite.paint(g);
      // The sliders sit 60 px further out at menuOffset 60 and reach their resting x at 0.
      Hud.drawSlider(g, 18 - this.menuOffset, 51, 97, 1);
      Hud.drawSlider(g, 18 - this.menuOffset, 66, 97, 1);
      Hud.drawSlider(g, 302 + this.menuOffset, 51, 96, 2);
      Hud.drawSlider(g, 302 + this.menuOffset, 66, 96, 2);
      g.drawImage(GameMain.instance.hud.uiImages[10], 160, 45 - this.menuOffset, 17);
      g.drawImage(this.textImg, 160, 52 - this.menuOffset, 17);
      // menuOffset falls 60, 50 … 0 in steps of 10, so the arrows and bars appear on the sixth
      // open frame.
      if(this.menuOffset == 0) {
         if(MusicPlayer.volume > 0) {
            g.drawImage(this.leftArrow, 120 - this.arrowOffset, 100, 24);
         }

         if(MusicPlayer.volume < 100) {
            g.drawImage(this.rightArrow, 200 + this.arrowOffset, 100, 20);
         }

         // bounce the arrows back and forth between 0 and 4 pixels
         if(this.arrowDir == 0) {
            if(this.arrowOffset < 4) {
               ++this.arrowOffset;
            } else {
               this.arrowDir = 1;
            }
         } else if(this.arrowDir == 1) {
            if(this.arrowOffset > 0) {
               --this.arrowOffset;
            } else {
               this.arrowDir = 0;
            }
         }

         if(MusicPlayer.volume == 0) {
            g.drawImage(this.images[0], 160, 100, 17);
         } else {
            // one bar per 20 volume steps
            for(int i = 0; i < MusicPlayer.volume / 20; ++i) {
               g.setColor(16777215);
               // Each bar is 10 px further right and 3 px taller, e.g. i = 2 gives an outer box at
               // 157, 105 sized 8 by 12.
               g.fillRect(137 + i * 10, 111 - i * 3, 8, 6 + i * 3);
               g.setColor(this.barColors[i]);
               g.fillRect(137 + i * 10 + 1, 112 - i * 3, 6, 4 + i * 3);
            }
         }
      }

      GameMain.instance.hud.drawPanel(g, this.menuOpen, 2, 3, -1);
      if(this.menuOpen) {
         if(this.menuOffset > 0) {
            this.menuOffset -= 10;
         }
      } else if(this.menuOffset < 60) {
         this.menuOffset += 10;
      }

      // This fires as soon as the menu is closed, without waiting for the slide-out. Resetting
      // menuOpen and openedFrom makes the next visit start open.
      if(Hud.panelSlideEnded && !this.menuOpen) {
         // openedFrom 1 leads to screen 7, any other positive value to screen 9, and 0 or less to
         // screen 3.
         if(GameMain.instance.openedFrom > 0) {
            if(GameMain.instance.openedFrom == 1) {
               GameMain.instance.switchScreen(7);
            } else {
               GameMain.instance.switchScreen(9);
            }
         } else {
            GameMain.instance.switchScreen(3);
         }

         GameMain.instance.openedFrom = 0;
         this.menuOpen = true;
      }

   }

   public final void pause() {
   }
}
