/*
 * Reads camera-motion samples from its stream and gives each one to a listener, which arrives
 * through message type 7, as three floats with a time relative to the stream offset. The render
 * loop reads up to 100 ms of samples ahead of the playback position. The two hooks s() and a(long,
 * boolean) both clear the last sample time and notify the listener. a(F[], long) records the
 * offset that is subtracted from each sample time.
 */
package com.google.android.exoplayer2.video.cameramotion;

import c.b.a.a.F;
import c.b.a.a.U;
import c.b.a.a.c.f;
import c.b.a.a.k.H;
import c.b.a.a.k.v;
import c.b.a.a.r;
import c.b.a.a.w;

import java.nio.ByteBuffer;

public class CameraMotionRenderer extends r {
   private final f inputBuffer = new f(1);
   private CameraMotionListener listener;
   private long lastSampleTimeUs;
   private final v scratch = new v();
   private long streamOffset;

   public CameraMotionRenderer() {
      super(5);
   }

   @Override
   public int a(F format) {
      return "application/x-camera-motion".equals(format.i) ? U.a(4) : U.a(0);
   }

   @Override
   public void a(int messageType, Object message) throws w {
      // message type 7 carries the camera motion listener
      if(messageType == 7) {
         this.listener = (CameraMotionListener)message;
      } else {
         super.a(messageType, message);
      }

   }

   @Override
   public boolean a() {
      return this.h();
   }

   @Override
   public boolean b() {
      return true;
   }

   @Override
   protected void s() {
      this.resetState();
   }

   @Override
   protected void a(long positionUs, boolean joining) {
      this.resetState();
   }

   @Override
   protected void a(F[] formats, long offsetUs) {
      this.streamOffset = offsetUs;
   }

   @Override
   public void a(long positionUs, long elapsedRealtimeUs) {
      // Read samples up to 100 ms ahead of the playback position
      while(!this.h() && this.lastSampleTimeUs < 100000L + positionUs) {
         this.inputBuffer.clear();
         // The loop stops on any result other than -4 or at end of stream, and lastSampleTimeUs
         // keeps the time of the last sample read.
         if(this.a(this.u(), this.inputBuffer, false) != -4 || this.inputBuffer.isEndOfStream()) {
            return;
         }

         this.inputBuffer.e();
         // This is the time the loop condition compares with positionUs plus 100000, so each
         // sample moves the read-ahead window forward.
         this.lastSampleTimeUs = this.inputBuffer.e;
         if(this.listener != null) {
            ByteBuffer data = this.inputBuffer.c;
            H.a(data);
            float[] rotation = this.parseSample(data);
            // A sample of the wrong size gives null and is not passed on, but it has already
            // advanced lastSampleTimeUs.
            if(rotation != null) {
               CameraMotionListener currentListener = this.listener;
               H.a(currentListener);
               currentListener.onCameraMotion(this.lastSampleTimeUs - this.streamOffset, rotation);
            }
         }
      }

   }

   // A sample is 16 bytes: a 4-byte header followed by three floats
   private float[] parseSample(ByteBuffer buffer) {
      if(buffer.remaining() != 16) {
         return null;
      }

      this.scratch.a(buffer.array(), buffer.limit());
      // The offset is 4 past the array offset, which skips the header. Each of the three
      // scratch.q() results is then read as the bits of a float.
      this.scratch.c(buffer.arrayOffset() + 4);
      float[] result = new float[3];
      for(int i = 0; i < 3; i++) {
         result[i] = Float.intBitsToFloat(this.scratch.q());
      }

      return result;
   }

   private void resetState() {
      this.lastSampleTimeUs = 0L;
      if(this.listener != null) {
         this.listener.onCameraMotionReset();
      }

   }
}
