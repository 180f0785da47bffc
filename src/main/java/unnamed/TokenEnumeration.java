/*
 * Splits a string into tokens separated by any character of a delimiter set, and can also return
 * each delimiter as a one-character token. hasMoreTokens skips delimiters and caches the resulting
 * position in peekEnd, which the following nextToken reuses instead of scanning again.
 * nextTokenWith swaps the delimiter set partway through and forces a rescan. The Enumeration
 * methods forward to the token methods.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class TokenEnumeration implements Enumeration {
   private int nextStart = 0;
   private int peekEnd = -1;
   private int length;
   private String text;
   private String delimiters;
   private boolean returnDelimiters;
   private boolean delimitersReplaced = false;
   /**
    * Largest delimiter character; any character above it cannot be a delimiter, so the scans can
    * skip the indexOf search.
    */
   private char maxDelimiter;

   private void computeMaxDelimiter() {
      if (this.delimiters == null) {
         this.maxDelimiter = 0;
      } else {
         char max = 0;

         for(int index = 0; index < this.delimiters.length(); ++index) {
            char current = this.delimiters.charAt(index);
            if (max < current) {
               max = current;
            }
         }

         this.maxDelimiter = max;
      }
   }

   public TokenEnumeration(String text, String delimiters, boolean returnDelimiters) {
      this.text = text;
      this.length = text.length();
      this.delimiters = delimiters;
      this.returnDelimiters = returnDelimiters;
      this.computeMaxDelimiter();
   }

   public TokenEnumeration(String text, String delimiters) {
      this(text, delimiters, false);
   }

   /**
    * When returnDelimiters is on, nothing is skipped, because delimiters are tokens themselves.
    */
   private int skipDelimiters(int start) {
      if (this.delimiters == null) {
         throw new NullPointerException();
      } else {
         int position = start;

         char current;
         while(!this.returnDelimiters && position < this.length && (current = this.text.charAt(position)) <= this.maxDelimiter && this.delimiters.indexOf(current) >= 0) {
            ++position;
         }

         return position;
      }
   }

   /**
    * Returns the index just past the token that begins at start. With returnDelimiters, the text
    * a,,b with delimiter , yields a, then ",", then ",", then b: at each comma the loop stops at
    * once and that single comma becomes the token. Without returnDelimiters the same text yields a
    * and b.
    */
   private int scanToken(int start) {
      int position;
      char current;
      for(position = start; position < this.length && ((current = this.text.charAt(position)) > this.maxDelimiter || this.delimiters.indexOf(current) < 0); ++position) {
      }

      // a delimiter standing alone is returned as its own token
      if (this.returnDelimiters && start == position) {
         char delimiter;
         // position is below length here, because nextToken calls this only with nextStart less
         // than length.
         if ((delimiter = this.text.charAt(position)) <= this.maxDelimiter && this.delimiters.indexOf(delimiter) >= 0) {
            ++position;
         }
      }

      return position;
   }

   public final boolean hasMoreTokens() {
      this.peekEnd = this.skipDelimiters(this.nextStart);
      if (this.peekEnd < this.length) {
         return true;
      } else {
         return false;
      }
   }

   public final String nextToken() {
      // The cached peekEnd is reused only when hasMoreTokens ran since the last token and the
      // delimiters have not changed, because the cached value was computed with the earlier set.
      this.nextStart = this.peekEnd < 0 || this.delimitersReplaced ? this.skipDelimiters(this.nextStart) : this.peekEnd;
      this.delimitersReplaced = false;
      // Clears the cache so that it serves only one nextToken.
      this.peekEnd = -1;
      if (this.nextStart >= this.length) {
         throw new NoSuchElementException();
      } else {
         int tokenStart = this.nextStart;
         this.nextStart = this.scanToken(this.nextStart);
         return this.text.substring(tokenStart, this.nextStart);
      }
   }

   public final String nextTokenWith(String delimiters) {
      this.delimiters = delimiters;
      this.delimitersReplaced = true;
      this.computeMaxDelimiter();
      return this.nextToken();
   }

   public final boolean hasMoreElements() {
      return this.hasMoreTokens();
   }

   public final Object nextElement() {
      return this.nextToken();
   }
}
