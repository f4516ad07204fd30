/*
 * Gathers raw PCM chunks into a fixed-size buffer and passes each full buffer to a
 * Media_AudioEncoder. It uses two arrays in turn, so the next copy goes into the array that was
 * not just encoded.
 */
package tech.lanvovel.cam.audio;

import net.zenlalix.encoder.Media_AudioEncoder;

public class Accumulator_Encoder {
         byte[][] buffer_20msec = null;
         int len_of_buffer_20msec = 0;
         public int Buffer20msec_size = 0;
         int index_arr = 0;

         public Accumulator_Encoder( int msec , int sampleRate , int channCount , int bits , int max_buff_size ){
             try{
                 if ( max_buff_size >= 0 ) {
                     // Bytes per sample times channels times samples in msec; 110 ms at 48000 Hz
                     // stereo gives 2*2*5280 = 21120, capped to 8192 by a limit of 8192.
                     Buffer20msec_size = (bits / 8) * channCount * (msec * sampleRate / 1000) ;
                     if ( Buffer20msec_size > max_buff_size) Buffer20msec_size = max_buff_size;
                 }  else  {
                     // A negative limit is taken as an exact size, so -4096 gives 4096.
                     Buffer20msec_size = Math.abs (max_buff_size );
                 }
                 buffer_20msec    = new byte[2][Buffer20msec_size];
                 index_arr = 0;
                 len_of_buffer_20msec = 0;
             }catch ( Exception e ){}
         }

         public void read_signal( int bytesRead , byte[] cb ,  Media_AudioEncoder audio_encoder ){
             try {
                 // Before copying, a chunk that would overflow the current array first flushes the
                 // bytes already held and switches to the other array.
                 if ((len_of_buffer_20msec + bytesRead) > buffer_20msec[0].length) {
                     audio_encode(len_of_buffer_20msec, buffer_20msec[index_arr], audio_encoder);
                     len_of_buffer_20msec = 0;
                     index_arr = 1 - index_arr;
                 }
                 System.arraycopy(cb, 0, buffer_20msec[index_arr], len_of_buffer_20msec, bytesRead);
                 len_of_buffer_20msec += bytesRead;
             } catch ( Exception e){
             }
         }

         private void audio_encode( int length_20msec , byte[] buffer_20msec ,  Media_AudioEncoder audio_encoder ){
             // With no encoder, the buffer is dropped but it still counts as flushed.
             if ( audio_encoder != null ) {
                 if (buffer_20msec != null) {
                     audio_encoder.my_encode(length_20msec, buffer_20msec);
                 }
             }
         }
     }
