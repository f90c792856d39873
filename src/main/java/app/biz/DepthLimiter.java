/*
 * Lowers a traversal depth by one, never below one.
 */
package app.biz;

import app.traversal.DepthPolicy;

final class DepthLimiter extends DepthPolicy {
   @Override
   public int decrement(int depth) {
      return Math.max(1, depth - 1);
   }
}
