/*
 * Collects input into four-byte blocks and passes each full block to the subclass through
 * processBlock, counting every byte it takes in. finish() pads the data, passes the bit length to
 * processLength and then calls computeDigest. reset() clears the buffer and the counters held
 * here.
 */
package unnamed;

public abstract class BlockDigest {
   private byte[] buffer = new byte[4];
   private int bufferPos = 0;
   private long byteCount;

   protected BlockDigest() {
   }

   private void updateByte(byte value) {
      this.buffer[this.bufferPos++] = value;
      if(this.bufferPos == this.buffer.length) {
         this.processBlock(this.buffer, 0);
         this.bufferPos = 0;
      }

      ++this.byteCount;
   }

   public final void update(byte[] input, int offset, int length) {
      // Fills a partly filled buffer first, so that the whole blocks after it can be read straight
      // from the input array.
      for(; this.bufferPos != 0 && length > 0; --length) {
         this.updateByte(input[offset]);
         ++offset;
      }

      // Whole blocks are processed in place, without copying. Because the test is a strict
      // greater-than, an exact last block is left to the byte loop below, which still flushes it.
      while(length > this.buffer.length) {
         this.processBlock(input, offset);
         offset += this.buffer.length;
         length -= this.buffer.length;
         this.byteCount += this.buffer.length;
      }

      for(; length > 0; --length) {
         this.updateByte(input[offset]);
         ++offset;
      }

   }

   public final void finish() {
      // The length is taken before padding, so the pad bytes are not counted. For example, after 5
      // bytes the count is 40 bits and bufferPos is 1; the 0x80 byte fills position 1, and two
      // zero bytes complete the block.
      long bitLength = this.byteCount << 3;
      this.updateByte((byte)-128);

      while(this.bufferPos != 0) {
         this.updateByte((byte)0);
      }

      this.processLength(bitLength);
      this.computeDigest();
   }

   public void reset() {
      this.byteCount = 0L;
      this.bufferPos = 0;

      for(int i = 0; i < this.buffer.length; ++i) {
         this.buffer[i] = 0;
      }

   }

   protected abstract void processBlock(byte[] block, int offset);

   protected abstract void processLength(long bitLength);

   protected abstract void computeDigest();
}
