/*
 * Scene stack that opens on a SoundPromptScreen; show only clears the introDone flag.
 */
package unnamed;

import engineModule.SceneStack;

public final class IntroScreen extends SceneStack {

   private boolean introDone = true;


   public IntroScreen() {
      super(new SoundPromptScreen());
   }

   public final void show() {
      if(this.introDone) {
         this.introDone = false;
      }
   }
}
