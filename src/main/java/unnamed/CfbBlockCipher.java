/*
 * Runs an underlying block cipher in cipher feedback mode, with a unit of blockSize bytes that can
 * be smaller than the underlying block. A shift register, cfbVector, is loaded from the IV on
 * reset. Each call encrypts the register, XORs the first blockSize bytes of that output with the
 * data, and then shifts the ciphertext into the register. init must be called before processing;
 * the underlying cipher is always set to encrypt, because CFB uses only its forward direction for
 * both encryption and decryption.
 */
package unnamed;

public final class CfbBlockCipher implements BlockCipher {
   /**
    * IV sized to the underlying block; when init gets parameters without an IV it keeps its
    * earlier contents, which are zeros at first.
    */
   private byte[] iv;
   private byte[] cfbVector;
   private byte[] outBuffer;
   private int blockSize;
   private BlockCipher cipher = null;
   private boolean encrypting;

   public CfbBlockCipher(BlockCipher cipher, int bitBlockSize) {
      this.cipher = cipher;
      // Unit size in bytes; for example, bitBlockSize 64 over a 16-byte cipher gives 8, and a bit
      // count that is not a multiple of 8 is rounded down.
      this.blockSize = bitBlockSize / 8;
      this.iv = new byte[cipher.getBlockSize()];
      this.cfbVector = new byte[cipher.getBlockSize()];
      this.outBuffer = new byte[cipher.getBlockSize()];
   }

   public final void init(boolean encrypting, CipherParameters params) throws IllegalArgumentException {
      this.encrypting = encrypting;
      if (params instanceof ParametersWithIV) {
         ParametersWithIV ivParams = (ParametersWithIV)params;
         byte[] ivBytes;
         if ((ivBytes = ivParams.iv).length < this.iv.length) {
            // a short IV is right-aligned and padded with zeros
            System.arraycopy(ivBytes, 0, this.iv, this.iv.length - ivBytes.length, ivBytes.length);
            int index = 0;

            // Clears the leading bytes, which may still hold an earlier IV; for example, a 12-byte
            // IV in a 16-byte block leaves bytes 0 to 3 zero.
            while(index < this.iv.length - ivBytes.length) {
               this.iv[index] = 0;
               ++index;
            }
         } else {
            // A longer IV is cut to its first block-size bytes.
            System.arraycopy(ivBytes, 0, this.iv, 0, this.iv.length);
         }

         this.reset();
         this.cipher.init(true, ivParams.parameters);
      } else {
         this.reset();
         this.cipher.init(true, params);
      }
   }

   public final int getBlockSize() {
      return this.blockSize;
   }

   public final int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException {
      if (this.encrypting) {
         return this.encryptBlock(in, inOff, out, outOff);
      } else {
         return this.decryptBlock(in, inOff, out, outOff);
      }
   }

   public final int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException {
      if (inOff + this.blockSize > in.length) {
         throw new DataLengthException("input buffer too short");
      } else if (outOff + this.blockSize > out.length) {
         throw new DataLengthException("output buffer too short");
      } else {
         this.cipher.processBlock(this.cfbVector, 0, this.outBuffer, 0);

         for(int index = 0; index < this.blockSize; ++index) {
            out[outOff + index] = (byte)(this.outBuffer[index] ^ in[inOff + index]);
         }

         // Shift step: with a 16-byte register and an 8-byte unit, bytes 8..15 move to 0..7 and
         // the new ciphertext fills 8..15.
         System.arraycopy(this.cfbVector, this.blockSize, this.cfbVector, 0, this.cfbVector.length - this.blockSize);
         System.arraycopy(out, outOff, this.cfbVector, this.cfbVector.length - this.blockSize, this.blockSize);
         return this.blockSize;
      }
   }

   public final int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException {
      if (inOff + this.blockSize > in.length) {
         throw new DataLengthException("input buffer too short");
      } else if (outOff + this.blockSize > out.length) {
         throw new DataLengthException("output buffer too short");
      } else {
         this.cipher.processBlock(this.cfbVector, 0, this.outBuffer, 0);
         // The ciphertext enters the register before any output is written, so it is preserved
         // when in and out are the same array.
         System.arraycopy(this.cfbVector, this.blockSize, this.cfbVector, 0, this.cfbVector.length - this.blockSize);
         System.arraycopy(in, inOff, this.cfbVector, this.cfbVector.length - this.blockSize, this.blockSize);

         for(int index = 0; index < this.blockSize; ++index) {
            out[outOff + index] = (byte)(this.outBuffer[index] ^ in[inOff + index]);
         }

         return this.blockSize;
      }
   }

   public final void reset() {
      System.arraycopy(this.iv, 0, this.cfbVector, 0, this.iv.length);
      this.cipher.reset();
   }
}
