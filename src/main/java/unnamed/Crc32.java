/*
 * Computes a CRC-32 checksum incrementally over byte ranges, using a 256-entry table that is built
 * once when the class loads.
 */
package unnamed;

public final class Crc32 {
   private int crc = 0;
   private static int[] crcTable = buildTable();

   // lookup table for the reflected polynomial 0xEDB88320
   private static int[] buildTable() {
      int[] table = new int[256];

      for(int index = 0; index < 256; ++index) {
         int value = index;
         int bit = 8;

         while(true) {
            --bit;
            if (bit < 0) {
               table[index] = value;
               break;
            }

            if ((value & 1) != 0) {
               value = -306674912 ^ value >>> 1;
            } else {
               value >>>= 1;
            }
         }
      }

      return table;
   }

   public final long getValue() {
      return (long)this.crc & 4294967295L;
   }

   public final void update(byte[] data, int offset, int count) {
      // The register is inverted on entry and on exit, so a crc of 0 gives the standard start
      // value and successive update calls chain into one checksum.
      int value = ~this.crc;

      int position;
      for(position = offset; --count >= 0; ++position) {
         // Sign extension of the byte affects only the high bits, and & 255 discards them.
         value = crcTable[(value ^ data[position]) & 255] ^ value >>> 8;
      }

      this.crc = ~value;
   }
}
