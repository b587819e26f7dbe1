package v0;

import androidx.lifecycle.b0_2;
import androidx.lifecycle.m_2;

import java.io.PrintWriter;

/**
 * Abstract base whose only factory, b, pairs an owner with the store its own h() returns.
 */
public abstract class a_2 {

   /**
    * Creates an instance bound to the given owner and the store it returns from {@code h()}.
    */
   public static <T extends m_2 & b0_2> a_2 b(final T owner) {
      // owner must implement both m_2 and b_2.
      return new b_2(owner, owner.h());
   }

   /**
    * Prints the state into the given writer.
    * @param prefix Text to print at the front of each line.
    * @param writer The writer to print to.
    */
   @Deprecated
   public abstract void a(String prefix, PrintWriter writer);
}
