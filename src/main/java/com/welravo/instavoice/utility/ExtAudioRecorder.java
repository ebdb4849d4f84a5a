/*
 * Records microphone audio as PCM into a WAV file while applying a frame-by-frame automatic gain,
 * and measures how much of the recording is silence. One shared instance moves through the State
 * values: the constructor builds the AudioRecord, then setOutputPath and prepare2 write a header
 * with zero sizes and size the buffers. start2 begins a Handler-driven poll, and stop2 flushes the
 * pending audio, patches the header sizes and derives the silence ratio. Each poll appends one
 * read to chunkBuffer; a full window of reads moves into a three-window ring buffer, and the
 * previous window is gain-adjusted from 10 ms frame peaks and written, so output trails input by
 * one window. The speech/noise threshold is derived once per recording, from the first two
 * windows.
 */
package com.welravo.instavoice.utility;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.appcore.Engine;

import app.logging.FileLogger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class ExtAudioRecorder
{
    /**
     * 1 when the constructor received CHANNEL_CONFIGURATION_MONO, otherwise 2; written into the
     * WAV header and used to size readBuffer.
     */
    private short channelCount;

    /**
     * Bytes in one window of chunksPerWindow reads, e.g. 4 × 120 ms at 8000 Hz, 16 bit gives 7680;
     * it is the chunkBuffer length and the step by which ringWritePos advances.
     */
    private int chunkSize;


    /**
     * Set by getInstance and cleared by release2, so the next getInstance after a release builds a
     * new recorder.
     */
    private static ExtAudioRecorder instance = null;


    /**
     * Static, but reassigned by every constructor call.
     */
    private static FileLogger logger = null;

    /**
     * Built by stop2 from levelList with one extra trailing slot left at 0; short non-zero runs
     * are zeroed here before the silence count.
     */
    int[] segmentLevels;

    // Per-frame peak levels above the threshold (0 otherwise), used to compute the silence ratio
    List<Integer> levelList;
    
    /**
     * Number of 10 ms frames in one window, e.g. 4 × 120 / 10 = 48; framePeaks holds two such
     * halves.
     */
    int framesPerHalf;
    
    /**
     * Static, so it is shared by every instance and survives release2; setOutputPath only changes
     * it in INITIALIZING.
     */
    private static String outputPath;
    /**
     * Delay before each repost of pollTask; each poll's blocking read still takes one full chunk,
     * so the delay does not change how much audio a poll consumes.
     */
    private static int updateIntervalMs = 50;

    public static String getFilePath()
    {
        return outputPath;
    }

    /**
     * chunksPerWindow × chunkDurationMs × 2, e.g. 960; used only to derive extendedWindowBytes and
     * through it ringBufferSize.
     */
    int windowBytes;

    /**
     * The constructor and reset give INITIALIZING, prepare2 gives READY, start2 gives RECORDING
     * and stop2 gives STOPPED; a call in the wrong state or a failure gives ERROR.
     */
    public enum State
    {
        INITIALIZING, READY, RECORDING, ERROR, STOPPED
    }

    // Recorder used for uncompressed recording
    private AudioRecord audioRecord = null;

    /**
     * Kept so reset can build a new AudioRecord with the same settings.
     */
    private int audioSource;
    private int sampleRate;
    private int audioFormat;

    /**
     * 16 for ENCODING_PCM_16BIT, otherwise 8; the frame-peak and gain code decodes two
     * little-endian bytes per sample in every case.
     */
    private short bitsPerSample;
    /**
     * Size of AudioRecord's internal buffer: twice the bytes of bufferFrames, raised to
     * getMinBufferSize if smaller.
     */
    private int bufferSize;
    /**
     * Sample frames per read; the constructor sets 120 ms worth and prepare2 recomputes it for a
     * duration rounded to 20 ms.
     */
    private int bufferFrames;

    /**
     * Reads collected before a window enters the ring: 500 ms divided by the chunk duration,
     * rounded to nearest, e.g. 500 / 120 = 4.17 gives 4.
     */
    int chunksPerWindow;
    /**
     * Bytes in one 10 ms frame, bitsPerSample × 10 × sampleRate / 8000, e.g. 16 × 10 × 8000 / 8000
     * = 160, that is 80 samples.
     */
    int bytesPerFrame;

    private State state;

    // Number of bytes written to file after header; after stop() is called,
    // this size is written to the header/data chunk in the wave file
    private int bytesWritten = 0;

    // Buffer filled from the AudioRecord on each poll
    private byte[] readBuffer;

    // The file associated with output streams
    private RandomAccessFile outputFile = null;

    /**
     * Largest value toShort has produced from written output; set to 0 by the constructor and
     * reset.
     */
    private int peakLevel = 0;

    /**
     * Multiplier applied to every sample of the frame being written; it carries from frame to
     * frame so the adjust methods can ramp it by small factors.
     */
    double gain = 1;

    /**
     * 2^15 = 32768; dividing peaks by it gives the 0..1 levels compared against 0.4 and 0.6.
     */
    int fullScale = (int) Math.pow(2, 15);

    // Peak amplitude of each 10 ms frame
    private float[] framePeaks;
    /**
     * Direction-change counts per frame for the first two windows, filled beside framePeaks.
     */
    private int[] zeroCrossings;
    /**
     * Scratch space for computeThreshold, one slot per frame of a half.
     */
    float[] scores;
    /**
     * Three windows long (ringBufferSize is 3 × chunkSize); holds the window being encoded plus
     * the newer window used for look-ahead.
     */
    private byte[] ringBuffer;
    /**
     * Start of the next frame to encode; it advances a frame at a time and between encodeRingChunk
     * calls sits on a window boundary.
     */
    private int ringReadPos = 0;
    /**
     * Where the next completed window is copied; advancing by chunkSize modulo ringBufferSize
     * cycles it through the three slots.
     */
    private int ringWritePos = 0;
    /**
     * Collects reads until a window is complete; encodeRingChunk then reuses it to stage
     * gain-adjusted output.
     */
    private byte[] chunkBuffer;
    /**
     * True until the first window of a recording reaches the ring; that window is measured then
     * and written only on the next window.
     */
    private boolean firstChunk = true;
    /**
     * Set after the first window and cleared by the next encodeRingChunk; while set, the second
     * window triggers the threshold computation and the first window is written at gain 1.
     */
    private boolean pendingGainReset = false;
    /**
     * Reads stored in chunkBuffer, from 0 up to chunksPerWindow; at stop it tells how many pending
     * reads the flush must write.
     */
    private int chunkCount = 0;
    /**
     * While recording, the oldest slot of the circular framePeaks; during the flush, the linear
     * index of the frame being written.
     */
    private int frameIndex = 0;
    /**
     * Largest value in framePeaks; 0 means not yet known, which makes computeWindowLevel rescan
     * instead of measuring a new frame.
     */
    private float runningMax = 0f;
    /**
     * 10 ms frames per read, e.g. 120 / 10 = 12.
     */
    int framesPerChunk;
    int extendedWindowBytes;
    int ringBufferSize;
    /**
     * Frame peak level separating sound from silence; 0 until computeThreshold runs on the second
     * window.
     */
    float threshold=0;

	/**
	 * Only the AudioRecord is built here; the read, frame and ring buffers are sized later by
	 * prepare2 from bufferFrames, and any failure leaves the state ERROR instead of throwing.
	 */
	public ExtAudioRecorder(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat)
	{
		// Periodic-notification listener; it is built but never registered with the AudioRecord
		new AudioRecord.OnRecordPositionUpdateListener()
		{
			@Override
			public void onPeriodicNotification(AudioRecord recorder)
			{
				audioRecord.read(readBuffer, 0, readBuffer.length);

				try
				{
					outputFile.write(readBuffer);
					bytesWritten += readBuffer.length;

					if (bitsPerSample == 16)
					{
						for (int i = 0; i < readBuffer.length / 2; i++)
						{
							short curSample = toShort(readBuffer[i * 2], readBuffer[i * 2 + 1]);
							if (curSample > peakLevel)
							{
								peakLevel = curSample;
							}
						}
					}
					else
					{
						for (byte b : readBuffer)
						{
							if (b > peakLevel)
							{
								peakLevel = b;
							}
						}
					}
				}
				catch (IOException e)
				{
					if (Engine.loggingEnabled)
					{
						logger.error("Error occured in updateListener, recording is aborted");
					}
					stop2();
				}
			}

			@Override
			public void onMarkerReached(AudioRecord recorder)
			{
			}
		};
		logger = new FileLogger();
		logger.setTag("ExtAudioRecorder");
		try
		{
			if (audioFormat == AudioFormat.ENCODING_PCM_16BIT)
			{
				bitsPerSample = 16;
			}
			else
			{
				bitsPerSample = 8;
			}

			// Any configuration other than CHANNEL_CONFIGURATION_MONO counts as two channels.
			if (channelConfig == AudioFormat.CHANNEL_CONFIGURATION_MONO)
			{
				channelCount = 1;
			}
			else
			{
				channelCount = 2;
			}

			this.audioSource = audioSource;
			this.sampleRate = sampleRateInHz;
			this.audioFormat = audioFormat;

			// 120 ms of sample frames, e.g. 8000 × 120 / 1000 = 960; the buffer gets twice that
			// many frames in bytes, 960 × 2 × 16 × 1 / 8 = 3840.
			bufferFrames = sampleRateInHz * 120 / 1000;
			bufferSize = bufferFrames * 2 * bitsPerSample * channelCount / 8;
			if (bufferSize < AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat))
			// Check to make sure buffer size is not smaller than the
			// smallest allowed one
			{
				bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
				// Set frame period and timer interval accordingly
				bufferFrames = bufferSize / (2 * bitsPerSample * channelCount / 8);
				if (Engine.loggingEnabled)
				{
					logger.debug("Increasing buffer size to " + Integer.toString(bufferSize));
				}
			}

			audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSize);
			// An AudioRecord that did not reach STATE_INITIALIZED is reported through this
			// exception and ends in ERROR below.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
			{
				throw new Exception("AudioRecord initialization failed");
			}
			peakLevel = 0;
			this.state = State.INITIALIZING;
		}
		catch (Exception e)
		{
			if (e.getMessage() != null)
			{
				if (Engine.loggingEnabled)
				{
					logger.error(e.getMessage());
				}
			}
			else
			{
				if (Engine.loggingEnabled)
				{
					logger.error("Unknown error occured while initializing recording");
				}
			}
			this.state = State.ERROR;
		}
	}


    /**
     * Prepares framePeaks for the flush: clears both halves, then stores in time order from index
     * 0 the peak of each pending frame, first the ring window at ringReadPos, then the chunkCount
     * reads left in chunkBuffer. Each frame also appends its peak to levelList, or 0 when not
     * above threshold. Setting frameIndex to 0 switches framePeaks from circular to linear
     * indexing for flushRecording, getNormalizedPeak and hasSpeechRun.
     */
    private void writeSilentPadding() {
		for(int i=0;i<framesPerHalf*2;i++)
			framePeaks[i]=0;
		
        for (int frame = 0; frame < framesPerHalf; frame++) {
            float peak = 0f;

            for (int b = 0; b < bytesPerFrame; b += 2) {
                // ringReadPos sits on a window boundary here, so the whole pending window fits
                // without wrapping, e.g. 15360 + 48 × 160 = 23040.
                short sample = (short)((ringBuffer[ringReadPos + frame * bytesPerFrame + b] & 0xFF) |
                                       (ringBuffer[ringReadPos + frame * bytesPerFrame + b + 1] & 0xFF) << 8);
                if (Math.abs(sample) > peak) peak = Math.abs(sample);
            }
            framePeaks[frame] = peak;
            if(framePeaks[frame]>threshold){
                levelList.add((int) framePeaks[frame]);
            }else{
                 levelList.add(0);
            }
        }

        // With chunkCount below chunksPerWindow the highest index stays inside framePeaks, e.g. 48
        // + 3 × 12 = 84 < 96.
        for (int frame = framesPerHalf; frame < framesPerHalf + (chunkCount * framesPerChunk); frame++) {
            float peak = 0f;
            for (int b = 0; b < bytesPerFrame; b += 2) {
                short sample = (short)((chunkBuffer[(frame - framesPerHalf) * bytesPerFrame + b] & 0xFF) |
                                       (chunkBuffer[(frame - framesPerHalf) * bytesPerFrame + b + 1] & 0xFF) << 8);
                if (Math.abs(sample) > peak) peak = Math.abs(sample);
            }
            framePeaks[frame] = peak;
            if(framePeaks[frame]>threshold){
                levelList.add((int) framePeaks[frame]);
            }else{
                 levelList.add(0);
            }
        }

        frameIndex = 0;
    }

    /**
     * Writes the oldest unwritten window from the ring: for each of its framesPerHalf frames it
     * updates the running level, the levelList entry and the gain, scales the samples into
     * chunkBuffer, then writes chunkBuffer in one call. Reusing chunkBuffer is possible because
     * pollTask has already copied its input into the ring. On the call after the first window,
     * pendingGainReset keeps gain at 1 and records no levels.
     */
    private void encodeRingChunk() {
        try {
        	if(Engine.loggingEnabled) {
				logger.debug("value of flag"+ConversationActivity.flag);
			}
            for (int frame = 0; frame < framesPerHalf; frame++) {

                if (pendingGainReset) {
                    gain = 1.0;
                } else {
                    // Order matters: computeWindowLevel advances frameIndex, and
                    // recordLevelFromWindow and classifyPattern read framePeaks relative to the
                    // new index.
                    float normalized = computeWindowLevel();
                    recordLevelFromWindow();
                    adjustGainByPattern(normalized);
                }

                for (int b = 0; b < bytesPerFrame; b += 2) {
                    int sample = (ringBuffer[ringReadPos + b] & 0xFF) |
                                 ((ringBuffer[ringReadPos + b + 1] & 0xFF) << 8);

                    short sh = (short)sample;
                    // The compound assignment narrows the double product back to short, so a
                    // product beyond the short range wraps, e.g. 20000 × 2.0 = 40000 is stored as
                    // -25536.
                    sh *= gain;

                    // Stored low byte first, the little-endian layout of WAV sample data.
                    chunkBuffer[frame * bytesPerFrame + b + 1] = (byte)((sh >> 8) & 0xFF);
                    chunkBuffer[frame * bytesPerFrame + b] = (byte)(sh & 0xFF);
                }
                ringReadPos += bytesPerFrame;
                // Wraps only between frames; frames never straddle the end of the ring, so reads
                // inside a frame need no modulo.
                ringReadPos %= ringBufferSize;
            }
            
            // Cleared after the whole window so every frame of the first window uses gain 1.
            pendingGainReset = false;
            outputFile.write(chunkBuffer);
            bytesWritten += chunkBuffer.length;

            // Updates peakLevel over the written bytes; the 8-bit branch compares raw signed
            // bytes.
            if (bitsPerSample == 16) {
                for (int i = 0; i < chunkBuffer.length / 2; i++) {
                    short curSample = toShort(chunkBuffer[i * 2], chunkBuffer[i * 2 + 1]);
                    if (curSample > peakLevel) peakLevel = curSample;
                }
            } else {
                for (byte b : chunkBuffer) {
                    if (b > peakLevel) peakLevel = b;
                }
            }
        } catch (IOException e) {
            if (Engine.loggingEnabled) {
                logger.error("Error occured in updateListener, recording is aborted");
            }
            // A write failure ends the recording through stop2, which also flushes and closes the
            // file.
            stop2();
        }
    }

    // Called from stop2(), flushing remaining frames
    private void flushRecording() {
        // Writes every frame not yet in the file, the ring window at ringReadPos and then the
        // partial chunkBuffer. Gain comes from adjustGain driven by getNormalizedPeak, the loudest
        // peak from the current frame to the end, so the flush looks ahead over what remains.
        // Output is staged in readBuffer and written every framesPerChunk frames, e.g. 12 frames
        // of 160 bytes = 1920 bytes, readBuffer's length.
        try {
        	if(Engine.loggingEnabled) 
        	{
                logger.debug("value of flag"+ConversationActivity.flag);
        	}

            // Recompute frame peaks and levels for the pending frames
            writeSilentPadding();

            // Flush the frames still pending in the ring buffer
            for (int frame = 0; frame < framesPerHalf; frame++) {
                // frameIndex follows the frame being written so hasSpeechRun, through adjustGain,
                // scans only from here to the last pending frame.
                float normalized = getNormalizedPeak(frame);
				frameIndex = frame;
                adjustGain(normalized);

                for (int b = 0; b < bytesPerFrame; b += 2) {
                    int sample = (ringBuffer[ringReadPos + frame * bytesPerFrame + b] & 0xFF) |
                                 ((ringBuffer[ringReadPos + frame * bytesPerFrame + b + 1] & 0xFF) << 8);
                    short sh = (short)sample;
                    sh *= gain;
                    readBuffer[(frame % framesPerChunk) * bytesPerFrame + b + 1] = (byte)((sh >> 8) & 0xFF);
                    readBuffer[(frame % framesPerChunk) * bytesPerFrame + b] = (byte)(sh & 0xFF);
                }

                // framesPerHalf is a whole number of framesPerChunk groups, so the ring part
                // leaves nothing unwritten in readBuffer.
                if ((frame % framesPerChunk) == (framesPerChunk - 1)) {
                    outputFile.write(readBuffer);
                    bytesWritten += readBuffer.length;

                    if (bitsPerSample == 16) {
                        for (int i = 0; i < readBuffer.length / 2; i++) {
                            short curSample = toShort(readBuffer[i * 2], readBuffer[i * 2 + 1]);
                            if (curSample > peakLevel) peakLevel = curSample;
                        }
                    } else {
                        for (byte b : readBuffer) {
                            if (b > peakLevel) peakLevel = b;
                        }
                    }
                }
            }

            // Flush the frames of the partially filled chunk buffer
            for (int frame = 0; frame < (framesPerChunk * chunkCount); frame++) {
                // Linear index past the ring window, matching where writeSilentPadding stored
                // these frames' peaks.
                float normalized = getNormalizedPeak(framesPerHalf + frame);
				frameIndex = framesPerHalf + frame;
                adjustGain(normalized);

                for (int b = 0; b < bytesPerFrame; b += 2) {
                    int sample = (chunkBuffer[frame * bytesPerFrame + b] & 0xFF) |
                                 ((chunkBuffer[frame * bytesPerFrame + b + 1] & 0xFF) << 8);
                    short sh = (short)sample;
                    sh *= gain;
                    readBuffer[(frame % framesPerChunk) * bytesPerFrame + b + 1] = (byte)((sh >> 8) & 0xFF);
                    readBuffer[(frame % framesPerChunk) * bytesPerFrame + b] = (byte)(sh & 0xFF);
                }

                // chunkCount whole reads are pending, so this part also ends on a complete group.
                if ((frame % framesPerChunk) == (framesPerChunk - 1)) {
                    outputFile.write(readBuffer);
                    bytesWritten += readBuffer.length;

                    if (bitsPerSample == 16) {
                        for (int i = 0; i < readBuffer.length / 2; i++) {
                            short curSample = toShort(readBuffer[i * 2], readBuffer[i * 2 + 1]);
                            if (curSample > peakLevel) peakLevel = curSample;
                        }
                    } else {
                        for (byte b : readBuffer) {
                            if (b > peakLevel) peakLevel = b;
                        }
                    }
                }
            }

            // Reset for next recording
            ringReadPos = 0;
            // Returns buffer state to its start values so the next recording re-measures its first
            // window; gain and threshold keep their values.
            ringWritePos = 0;
            firstChunk = true;
            pendingGainReset = false;
            chunkCount = 0;
            runningMax = 0;
            frameIndex = 0;

        } catch (IOException e) {
            if (Engine.loggingEnabled) {
                logger.error("Error occured in updateListener, recording is aborted");
            }
        }
    }

	/**
	 * Appends one levelList entry per encoded frame from the circular framePeaks slot
	 * framesPerHalf - 1 past frameIndex. That peak is stored when above threshold; when only the
	 * slot before it is above threshold the same peak is still stored, so the frame after a loud
	 * one keeps its level; otherwise 0 is stored.
	 */
	private void recordLevelFromWindow() {
		if (framePeaks[(frameIndex + framesPerHalf - 1) % (framesPerHalf * 2)] > threshold) {
            levelList.add((int)framePeaks[(frameIndex + framesPerHalf - 1) % (framesPerHalf * 2)]);
		} else if(framePeaks[(frameIndex + framesPerHalf - 2) % (framesPerHalf * 2)] > threshold) {
            levelList.add((int)framePeaks[(frameIndex + framesPerHalf - 1) % (framesPerHalf * 2)]);
        }
        else
            levelList.add(0);
	}
    
    /**
     * pollTask resets chunkCount on reaching chunksPerWindow, so the offset stays inside
     * chunkBuffer, e.g. the last read lands at 3 × 1920 and ends at 7680.
     */
    private void copyReadBuffer() {
        System.arraycopy(readBuffer, 0, chunkBuffer, chunkCount * readBuffer.length, readBuffer.length);
        chunkCount++;
    }

    /**
     * Returns the running maximum of framePeaks divided by fullScale, e.g. 16384 / 32768 = 0.5.
     * With runningMax known, it measures one new frame in the newer window, stores its peak in the
     * oldest slot and advances frameIndex; a smaller peak forces a full rescan because the
     * overwritten slot may have held the old maximum. While runningMax is 0 it only rescans,
     * measuring no frame and leaving frameIndex unchanged.
     */
    private float computeWindowLevel() {
        if (runningMax != 0) {
            float maxToBeed = 0;
            for (int b = 0; b < bytesPerFrame; b += 2) {
                // Reads the frame starting chunkSize - bytesPerFrame bytes past ringReadPos;
                // adding chunkSize keeps the sum non-negative at ringReadPos 0, and the modulo
                // wraps past the ring's end.
                short sample = (short)
                    ((ringBuffer[(ringReadPos - bytesPerFrame + chunkSize + b + 1) % ringBufferSize] & 0xFF) << 8 |
                    (ringBuffer[(ringReadPos - bytesPerFrame + chunkSize + b) % ringBufferSize] & 0xFF));
                if (Math.abs(sample) >= maxToBeed) maxToBeed = Math.abs(sample);
            }

            if (maxToBeed >= runningMax) {
                runningMax = maxToBeed;
                framePeaks[frameIndex] = maxToBeed;
            } else {
                framePeaks[frameIndex] = maxToBeed;
                runningMax = 0;
                for (int i = 0; i < framePeaks.length; i++) {
                    if (framePeaks[i] >= runningMax) runningMax = framePeaks[i];
                }
            }
            frameIndex += 1;
            frameIndex %= framePeaks.length;
        } else {
            for (int i = 0; i < framesPerHalf * 2; i++) {
                if (framePeaks[i] >= runningMax) runningMax = framePeaks[i];
            }
        }

        return runningMax / fullScale;
    }

    /**
     * getInstance uses only index 3, 8000 Hz.
     */
    private static final int[] sampleRates = { 44100, 22050, 11025, 8000 };

    /**
     * Returns the single instance of this class. On first call the recorder is
     * created for the microphone at 8000 Hz, mono, 16 bit PCM.
     * 
     * @return the single instance of ExtAudioRecorder
     */
    public static ExtAudioRecorder getInstance()
    {
        if (instance == null)
        {
            instance = new ExtAudioRecorder(MediaRecorder.AudioSource.MIC, sampleRates[3],
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        }
        return instance;
    }

    /**
     * Share of segmentLevels entries equal to 0 after stop2's short-run filter, between 0 and 1.
     */
    float silenceRatio;
    /**
     * Chooses which window computeThreshold measures: if any frame of the first window has peak 0
     * it uses the second window (start 1), otherwise the first (start 0). Needs both halves
     * filled, so it runs after computeTailPeaks.
     */
    private void adjustGainForSilence() {
        float speechMax = Float.POSITIVE_INFINITY;
        // lowest frame peak of the first half window
        for (int i=0;i<framesPerHalf;i++){
			if(framePeaks[i]<speechMax)
				speechMax = framePeaks[i];
		}	
        if(speechMax==0){
            computeThreshold(1);
        }
        else{
            computeThreshold(0);
        }
    }
    
    /**
     * Classifies the circular framePeaks, read from the oldest slot frameIndex onward, by runs of
     * at least 5 frames that start above threshold and continue at or above it. hasSC marks a run
     * within the older half, hasCS within the newer half, hasZC anywhere including across the
     * middle. Returns 1 for both halves, 2 for older only, 3 for newer only, 4 when no run exists
     * and the last older frame is not above threshold, else 0; e.g. 3 loud frames each side of the
     * middle give 0.
     */
    private int classifyPattern() {
        boolean hasZC = false;
        boolean hasCS = false;
        boolean hasSC = false;

        for (int i = 0; i < framesPerHalf; i++) {
            boolean longRun = false;
            if (framePeaks[(frameIndex + i) % (framesPerHalf * 2)] > threshold) {
            	int j = i;
            	while (j < framesPerHalf && framePeaks[(frameIndex + j) % (framesPerHalf * 2)] >= threshold){
            		j++;
            	} 
            	if ((j - i) >= 5) longRun = true;
            }
            if (longRun) {
                hasSC = true;
                break;
            }
        }

        for (int i = framesPerHalf; i < framesPerHalf * 2; i++) {
            boolean longRun = false;
            if (framePeaks[(frameIndex + i) % (framesPerHalf * 2)] > threshold) {
                int j = i;
                while (j < framesPerHalf * 2 &&
                       framePeaks[(frameIndex + j) % (framesPerHalf * 2)] >= threshold) {
                	j++;
                }
                if ((j - i) >= 5) longRun = true;
            }
            if (longRun) {
                hasCS = true;
                break;
            }
        }

        for (int i = 0; i < framesPerHalf * 2; i++) {
            boolean longRun = false;
            if (framePeaks[(frameIndex + i) % (framesPerHalf * 2)] > threshold) {
            	int j = i;
            	while (j < framesPerHalf * 2 && framePeaks[(frameIndex + j) % (framesPerHalf * 2)] >= threshold){
            		j++;
            	} 
            	if ((j - i) >= 5) longRun = true;
            }
            if (longRun) {
                hasZC = true;
                break;
            }
        }
        
        if (hasSC && hasCS) return 1;
        if (hasSC && !hasCS) return 2;
        if (hasCS && !hasSC) return 3;
        
        return !(framePeaks[(frameIndex + framesPerHalf - 1) % (framesPerHalf * 2)] > threshold) && !hasZC ? 4 : 0;
    }

    /**
     * Flush-time run test on the linear framePeaks: reports whether a run of at least 5 frames at
     * or above threshold, starting above it, lies between frameIndex and the last pending frame.
     */
    private boolean hasSpeechRun() {
        for (int i = frameIndex; i < framesPerHalf + (chunkCount * framesPerChunk); i++) {
            if (framePeaks[i] > threshold) {
                int j = i;
                while (j < framesPerHalf + (chunkCount * framesPerChunk) && framePeaks[j] >= threshold) j++;
                if ((j - i) >= 5) return true;
            }
        }
        return false;
    }

    /**
     * Measures the first window of a recording, which sits at ring offset 0 because ringWritePos
     * is 0 while firstChunk is set, into the lower half of framePeaks and zeroCrossings.
     */
    private void computeFramePeaks() {
        for (int frame = 0; frame < framesPerHalf; frame++) {
            float peak = 0f;
            for (int b = 0; b < bytesPerFrame; b += 2) {
                short sample = (short)((ringBuffer[frame * bytesPerFrame + b] & 0xFF) | (ringBuffer[frame * bytesPerFrame + b + 1] & 0xFF) << 8);
                if (Math.abs(sample) > peak) peak = Math.abs(sample);
            }
            framePeaks[frame] = peak;
        }
        
        for (int frame = 0; frame < framesPerHalf; frame++) {
            zeroCrossings[frame] = countZeroCrossings(frame * bytesPerFrame);
        }
    }
    
    /**
     * Measures the second window, starting at ring offset chunkSize (framesPerHalf ×
     * bytesPerFrame), into the upper halves, completing the two-window history that
     * computeThreshold and classifyPattern read.
     */
    private void computeTailPeaks() {
        for (int frame = framesPerHalf; frame < framesPerHalf * 2; frame++) {
            float peak = 0f;
            for (int b = 0; b < bytesPerFrame; b += 2) {
                short sample = (short)((ringBuffer[frame * bytesPerFrame + b] & 0xFF) | (ringBuffer[frame * bytesPerFrame + b + 1] & 0xFF) << 8);
                if (Math.abs(sample) > peak) peak = Math.abs(sample);
            }
            framePeaks[frame] = peak;
        }
        
        for (int frame = framesPerHalf; frame < framesPerHalf * 2; frame++) {
            zeroCrossings[frame] = countZeroCrossings(frame * bytesPerFrame);
        }
    }
    
    /**
     * Resets the recorder to the INITIALIZING state, as if it was just created.
     * In case the class was in RECORDING state, the recording is stopped. In
     * case of exceptions, the AudioRecord has to be released and recreated
     **/
    public void reset()
    {
        try
        {
            // In ERROR nothing is rebuilt and the state stays ERROR.
            if (state != State.ERROR)
            {
                // release2 also clears the static instance, so getInstance afterwards builds a new
                // recorder rather than returning this one.
                release2();
                peakLevel = 0;
                // channelCount + 1 maps 1 to 2 and 2 to 3, the values of
                // CHANNEL_CONFIGURATION_MONO and CHANNEL_CONFIGURATION_STEREO.
                audioRecord = new AudioRecord(audioSource, sampleRate, channelCount + 1, audioFormat,
                        bufferSize);
                state = State.INITIALIZING;
            }
        }
        catch (Exception e)
        {
            if (Engine.loggingEnabled)
            {
                logger.error(e.getMessage());
            }
            state = State.ERROR;
        }
    }

    /**
     * Start recording
     **/

    public void start2()
    {
        // Only READY may start; bytesWritten restarts at 0 so stop2 patches sizes for this
        // recording alone.
        if (state == State.READY)
        {
            bytesWritten = 0;
            audioRecord.startRecording();

            // This read fills readBuffer, but the first poll reads over it before anything is
            // copied, so this audio is never written.
            audioRecord.read(readBuffer, 0, readBuffer.length);
            state = State.RECORDING;
            handler.postDelayed(pollTask, updateIntervalMs);
        }
        else
        {
            Log.e(ExtAudioRecorder.class.getName(), "start() called on illegal state");
            state = State.ERROR;
        }

    }
    
    /**
     * Binds to the Looper of the thread that creates the instance, so pollTask runs on that thread
     * and the instance must be created where a Looper exists.
     */
    Handler handler = new Handler();

    /**
     * One poll does a blocking read of one chunk and appends it to chunkBuffer; after
     * chunksPerWindow reads, e.g. 4 × 120 ms = 480 ms, the window enters the ring. The first
     * window is only measured, the second also sets the threshold, and each window from then on
     * causes the previous one to be gain-adjusted and written. The task reposts itself while
     * RECORDING.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (state == State.RECORDING) {
                audioRecord.read(readBuffer, 0, readBuffer.length);
                copyReadBuffer();

                if (chunkCount == chunksPerWindow) {
                    // Must come before encodeRingChunk, which overwrites chunkBuffer with output.
                    System.arraycopy(chunkBuffer, 0, ringBuffer, ringWritePos, chunkSize);
                    ringWritePos += chunkSize;
                    ringWritePos %= ringBufferSize;

                    if (firstChunk) {
                        System.currentTimeMillis();
                        computeFramePeaks();
                        System.currentTimeMillis();
                        firstChunk = false;
                        pendingGainReset = true;
                    } else {
                        if (pendingGainReset) {
                            computeTailPeaks();
                            System.currentTimeMillis();
                            adjustGainForSilence();
                            System.currentTimeMillis();
                        }
                        encodeRingChunk();
                    }
                    // Next window fills chunkBuffer from offset 0 again.
                    chunkCount = 0;
                }

                handler.postDelayed(this, updateIntervalMs);
            }
        }
    };

    /**
     * Stops the recording, and sets the state to STOPPED. In case of further
     * usage, a reset is needed. Also finalizes the wave file header and
     * computes the silence ratio.
     **/
    public void stop2()
    {
        if (state == State.RECORDING)
        {
            audioRecord.stop();

            // Removing the callback stops further polls before the flush changes the buffer state.
            handler.removeCallbacks(pollTask);
            // Writes the frames still held in the ring and chunkBuffer, so the sizes patched below
            // include them.
            flushRecording();

            try
            {

                outputFile.seek(4); // Write size to RIFF header
                // RIFF size is the 36 header bytes after this field plus the data, e.g. 36 + 7680
                // = 7716; reverseBytes turns RandomAccessFile's big-endian writes into WAV's
                // little-endian.
                outputFile.writeInt(Integer.reverseBytes(36 + bytesWritten));

                outputFile.seek(40); // Write size to Subchunk2Size field
                outputFile.writeInt(Integer.reverseBytes(bytesWritten));

                outputFile.close();
                state = State.STOPPED;
            }
            catch (IOException e)
            {
                Log.e(ExtAudioRecorder.class.getName(), "I/O exception occured while closing output file");
                state = State.ERROR;
                try
                {
                    outputFile.close();
                }
                catch (IOException closeError)
                {
                    Log.e(ExtAudioRecorder.class.getName(), "I/O exception occured while closing output file");
                }
            }
            // One slot more than levelList, left at 0, so the array is never empty and every run
            // ends on a 0.
            segmentLevels= new int [levelList.size()+1];
			int j=0;
			for(Integer integer:levelList){
				segmentLevels[j]=integer;
				j++;
			}
			// Runs of fewer than 5 non-zero levels count as silence
			for(int i=0;i<segmentLevels.length;i++){
				if(segmentLevels[i]>0){
					int k=i;
					for(;k<segmentLevels.length && segmentLevels[k]!=0;k++){}
					if(k-i<5){
						for(j=i;j<=k;j++){
							segmentLevels[j]=0;
						}
					}
					// Continues after the run; slot k is 0, so the loop increment skipping it
					// loses nothing.
					i=k;
				}
			}
			float sum=0;
			for(int i=0;i<segmentLevels.length;i++){
				if(segmentLevels[i]==0){
					sum=sum+1f;
				}
			}
			// Example: levels 0, 300, 400, 0 and six 500s give 11 slots; the run of two is zeroed,
			// leaving zeros at slots 0 to 3 and the extra slot, so 5 / 11 ≈ 0.45.
			silenceRatio=sum/(float)segmentLevels.length;
        }
        else
        {
            Log.e(ExtAudioRecorder.class.getName(), "stop() called on illegal state");
            state = State.ERROR;
        }
    }

    /**
     * Prepares the recorder and writes the wave header; must be called before
     * start2()
     **/

    public void prepare2()
    {
        try
        {
            if (state == State.INITIALIZING)
            {
                // Both the AudioRecord and the output path must be ready; the header is written
                // first so audio data begins right after its 44 bytes.
                if ((audioRecord.getState() == AudioRecord.STATE_INITIALIZED) & (outputPath != null))
                {
                    // write file header

                    outputFile = new RandomAccessFile(outputPath, "rw");
                    outputFile.setLength(0); // Set file length to 0, to
                                             // prevent unexpected behavior in
                                             // case the file already existed
                    outputFile.writeBytes("RIFF");
                    outputFile.writeInt(0); // Final file size not known yet,
                                            // write 0
                    outputFile.writeBytes("WAVE");
                    outputFile.writeBytes("fmt ");
                    outputFile.writeInt(Integer.reverseBytes(16)); // Subchunk1Size
                                                                   // is 16
                                                                   // for PCM
                    outputFile.writeShort(Short.reverseBytes((short) 1)); // AudioFormat
                                                                          // is 1
                                                                          // for
                                                                          // PCM
                    outputFile.writeShort(Short.reverseBytes(channelCount)); // Number
                                                                             // of
                                                                             // channels,
                                                                             // 1
                                                                             // for
                                                                             // mono,
                                                                             // 2
                                                                             // for
                                                                             // stereo
                    outputFile.writeInt(Integer.reverseBytes(sampleRate)); // Sample
                                                                           // rate
                    outputFile.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample * channelCount / 8)); // Byte
                                                                                                              // rate,
                                                                                                              // SampleRate*NumberOfChannels*BitsPerSample/8
                    outputFile.writeShort(Short.reverseBytes((short) (channelCount * bitsPerSample / 8))); // Block
                                                                                                           // align,
                                                                                                           // NumberOfChannels*BitsPerSample/8
                    outputFile.writeShort(Short.reverseBytes(bitsPerSample)); // Bits
                                                                              // per
                                                                              // sample
                    outputFile.writeBytes("data");
                    outputFile.writeInt(0); // Data chunk size not known yet,
                                            // write 0

                    final int msPerChunk = bufferFrames * 1000 / sampleRate;

                    // Chunk duration rounded up to a multiple of 20 ms
                    final int chunkDurationMs =
                        (msPerChunk % 20 == 0)
                        ? (msPerChunk / 20) * 20
                        : ((msPerChunk / 20) + 1) * 20;

                    // Example: 960 frames at 8000 Hz give 120 ms, already a multiple of 20; 130 ms
                    // would become 140 ms and bufferFrames 1120.
                    bufferFrames = sampleRate * chunkDurationMs / 1000;
                    // One chunk per read, e.g. 960 × 16 / 8 × 1 = 1920 bytes.
                    readBuffer = new byte[(bufferFrames * bitsPerSample / 8) * channelCount];

                    bytesPerFrame = bitsPerSample * 10 * sampleRate / 8000;
                    // t is the fractional part of 500 / chunkDurationMs; above 0.5 the count
                    // rounds up, e.g. 500 / 140 = 3.57 gives 4 and 500 / 160 = 3.125 gives 3.
                    float t = (500f / chunkDurationMs) % 1;
                    chunksPerWindow = (t > 0.5) ? (500 / chunkDurationMs) + 1 : 500 / chunkDurationMs;
                    // With 4 chunks of 120 ms at 8000 Hz, 16 bit: windowBytes 960, framesPerHalf
                    // 48, framesPerChunk 12, extendedWindowBytes 1440, ringBufferSize 23040 and
                    // chunkSize 7680, so the ring holds three windows.
                    windowBytes = chunksPerWindow * chunkDurationMs * 2;
                    framesPerHalf = chunksPerWindow * chunkDurationMs / 10;
                    framesPerChunk = chunkDurationMs / 10;

                    extendedWindowBytes = windowBytes * 3 / 2;
                    ringBufferSize = extendedWindowBytes * bitsPerSample * sampleRate / 8000;
                    ringBuffer = new byte[ringBufferSize];

                    chunkSize = chunkDurationMs * chunksPerWindow * bitsPerSample * sampleRate / 8000;
                    chunkBuffer = new byte[chunkSize];

                    // Two windows of 10 ms peaks, e.g. 96 slots.
                    framePeaks = new float[framesPerHalf*2];
                    zeroCrossings = new int[framesPerHalf*2];
                    this.state = State.READY;
                    scores=new float[framesPerHalf];
                    // A fresh list per prepared recording, so stop2 counts silence for this
                    // recording only.
                    levelList=new ArrayList<Integer>();
                }
                else
                {
                    if (Engine.loggingEnabled)
                    {
                        logger.error("prepare() method called on uninitialized recorder");
                    }
                    state = State.ERROR;
                }
            }
            else
            {
                if (Engine.loggingEnabled)
                {
                    logger.error("prepare() method called on illegal state");
                }
                // A prepare2 outside INITIALIZING also releases the recorder and clears the shared
                // instance.
                release2();
                state = State.ERROR;
            }
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
            {
                if (Engine.loggingEnabled)
                {
                    logger.error(e.getMessage());
                }
            }
            else
            {
                if (Engine.loggingEnabled)
                {
                    logger.error("Unknown error occured in prepare()");
                }
            }
            this.state = State.ERROR;
        }
    }


    /**
     * Stops an active recording first, letting stop2 finish the file, or closes the file prepare2
     * opened when READY; then releases the AudioRecord and clears the static instance, so further
     * use needs reset or a new getInstance.
     */
    public void release2()
    {
    	if(Engine.loggingEnabled) {
			logger.info("release() : enter");
		}
        if (state == State.RECORDING)
        {
            stop2();
        }
        else
        {
            if (state == State.READY)
            {
                try
                {
                    outputFile.close();
                }
                catch (IOException e)
                {
                    if (Engine.loggingEnabled)
                    {
                        logger.error("I/O exception occured while closing output file");
                    }
                }
            }
        }

        if (audioRecord != null)
        {
            audioRecord.release();
        }
        instance = null;
    }

    /**
     * 
     * Returns the state of the recorder
     * 
     * @return recorder state
     **/
    public State getState()
    {
        return this.state;
    }

    /**
     * Joins a low and a high byte into one sample; used only for the peakLevel scans.
     */
    private short toShort(byte bLSB, byte bMSB)
    {
        return (short) (bLSB | (bMSB << 8));
    }

    // Counts direction changes of the signal within one frame of the ring buffer
    private int countZeroCrossings(int start) {
        // start is a byte offset into the ring; adding ringBufferSize before the modulo wraps
        // reads past the end. A turn counts when the slope reverses, e.g. samples 1, 3, 2, 4 give
        // 2, and no comparison is made while the previous sample is exactly 0.
        int crossings = 0;
        int trough = 0;
        int peak = 0;
        short curr = 0;
        short last = 0;
        for (int b = 0; b < bytesPerFrame; b += 2) {
            curr = (short)
                ((ringBuffer[(start + ringBufferSize + b + 1) % ringBufferSize] & 0xFF) << 8 |
                (ringBuffer[(start + ringBufferSize + b) % ringBufferSize] & 0xFF));

            if (last != 0) {
                if (last < curr && trough == 1) crossings += 1;
                if (last > curr && peak == 1) crossings += 1;

                if (last < curr) {
                    trough = 0;
                    peak = 1;
                }
                if (last > curr) {
                    peak = 0;
                    trough = 1;
                }
            }
            last = curr;
        }
        return crossings;
    }

    public void setOutputPath(String outPutpath)
    {
        try
        {
            // Outside INITIALIZING the call is ignored and the previous path stays.
            if (state == State.INITIALIZING)
            {
                outputPath = outPutpath;
            }
        }
        catch (Exception e)
        {
            if (e.getMessage() != null)
            {
                Log.e(ExtAudioRecorder.class.getName(), e.getMessage());
            }
            else
            {
                if (Engine.loggingEnabled)
                {
                    logger.error("Unknown error occured while setting output path");
                }
            }
            state = State.ERROR;
        }
    }

    /**
     * Flush-time gain rule per frame, with max the look-ahead peak in 0..1. The reset to 1 below
     * threshold does not end the method; the branches below still run from that value. Below 0.4
     * gain returns to 1 unless a speech run lies ahead; otherwise it grows by 1.122 per frame
     * while below 0.4 / max and is then set to it, e.g. max 0.2: 1.122, 1.259, … 1.995, 2.239,
     * then 2.0. Above 0.6 it shrinks by 0.95 toward 0.6 / max; in between it is 1.
     */
    private void adjustGain(float max) {
        if(max < threshold/32767.0f) gain = 1.0;
        if (max < 0.4) {
            if (!hasSpeechRun()){
                gain = 1.0;
            } else {
                if (gain < (0.4/max)) {
                    gain *= 1.122;
                } else {
                    gain = (0.4 / max);
                }
            }
            
        } else if (max > 0.6) {
            if (gain > (0.6/max)) {
                gain *= 0.95;
            } else {
                gain = (0.6 / max);
            }
        } else {
            gain = 1;
        }
    }

    /**
     * 0 until stop2 has run, and the last recording's value after that.
     */
    public float getSilenceRatio(){
    	return silenceRatio;
    }

    /**
     * Sets threshold from the peaks of one half, framePeaks[0..framesPerHalf) for start 0 or the
     * upper half for start 1. Frames whose score is over ten times both neighbours, or for the
     * first frame its right neighbour, are marked -1, as are runs above half the highest score
     * that are at least 5 long or reach the half's end. threshold is the largest unmarked peak,
     * doubled when the highest score is below 1 and doubled again if still below 245.7525, e.g.
     * 100 with maxScore 0 gives 200, then 400.
     */
    private void computeThreshold(int start){
    	float val;
    	for(int i=0;i<framesPerHalf;i++){
    		if(framePeaks[start*framesPerHalf+i]>=Float.POSITIVE_INFINITY){
    			val=framePeaks[start*framesPerHalf+i]/Float.POSITIVE_INFINITY;    			
    			scores[i]=val*(float)Math.log(framePeaks[start*framesPerHalf+i]/Float.POSITIVE_INFINITY);
    		}
    		else{
    			scores[i]=0;
    		}
    	}
    	for(int i=0;i<framesPerHalf;i++){
    		if(i>0 && i+1<framesPerHalf){
    			if(scores[i]/scores[i-1]>10 && scores[i]/scores[i+1]>10){
    				scores[i]=-1;
    			}
    		}
    		if(i==0){
	    		if(scores[i]/scores[i+1]>10){
					scores[i]=-1;
				}
    		}
    	}
    	int j,index;
    	float maxScore=Float.NEGATIVE_INFINITY;
    	for(int i=0;i<framesPerHalf;i++){
    		if(scores[i]>maxScore){
    			maxScore=scores[i];
    		}
    	}
    	for(int i=0;i<framesPerHalf;i++){
    		if(scores[i]>maxScore/2){
    			for(j=i;j<framesPerHalf && !(scores[j]<=maxScore/2);j++){}
    			if(j==framesPerHalf || j-i>=5){
    		    	for(index=i;index<j;index++){
    		    		scores[index]=-1;
    		    	}
    			}
    			i=j;
    		}
    	}
    	threshold=Float.NEGATIVE_INFINITY;
    	for(int i=0;i<framesPerHalf;i++){
    		if(scores[i]!=-1){
    			if(framePeaks[start*framesPerHalf+i]>threshold){
    				threshold=framePeaks[start*framesPerHalf+i];
    			}
    		}
    	}
    	if(maxScore<1){
    		threshold = 2*threshold;
    	}
    	if(threshold<245.7525){
    		threshold = 2*threshold;
    	}
    }

    /**
     * Recording-time gain rule, with max the running peak of the two-window history in 0..1. Below
     * threshold / 32767 gain is 1. Below 0.4, pattern 4 sets 1; otherwise, while gain is under 0.4
     * / max, it is first scaled by pattern (2 shrinks by 0.98 to 0.9 by size, or falls to 1 at 1.5
     * or less; 3 takes ×1.04 only when the target exceeds 7; others ×1.122), then ×1.122 once
     * more, and it is set to 0.4 / max once it reaches it. Above 0.6 it shrinks toward 0.6 / max;
     * in between it is 1.
     */
    private void adjustGainByPattern(float max) {
        if(max < threshold/32767.0f) gain = 1.0;
        else {
            if (max < 0.4) {
                int pattern = classifyPattern();

                if (pattern == 4) {
                    gain = 1.0;
                } else {
                    if (gain < (0.4 / max)) {
                        switch (pattern) {
                            case 2:
                                if (gain > 7.0) {
                                    gain *= 0.98;
                                } else if (gain > 4.0) {
                                    gain *= 0.96;
                                } else if (gain > 2.0) {
                                    gain *= 0.92;
                                } else if (gain > 1.5) {
                                    gain *= 0.9;
                                } else {
                                    gain = 1.0;
                                }
                                break;
                            case 3:
                                if ((0.4/max) > 7.0) {
                                    gain *= 1.04;
                                } else {
                                    gain *= 1.0;
                                }
                                break;
                            default:
                                gain *= 1.122;
                                break;
                        }
                        // Example with max 0.1 (target 4.0) and gain 1: pattern 0 gives 1.122 ×
                        // 1.122 ≈ 1.259, pattern 3 gives 1.122, and pattern 2 sets 1 then 1.122.
                        gain *= 1.122;
                    } else {
                        gain = 0.4 / max;
                    }
                }
            } else if (max > 0.6) {
                // Example: max 0.8 (target 0.75) from gain 1 steps 0.95, 0.9025, … 0.7738, 0.735,
                // and the next frame sets 0.75.
                if (gain > (0.6/max)) {
                    gain *= 0.95;
                } else {
                    gain = (0.6 / max);
                }
            } else {
                gain = 1;
            }
        }

    }

    /**
     * Called only during the flush, when framePeaks is linear: returns the loudest peak from index
     * to the last pending frame divided by fullScale, so gain anticipates the loudest remaining
     * sound.
     */
    private float getNormalizedPeak(int index) {
        float max = 0;
        for (int i = index; i < framesPerHalf + (chunkCount * framesPerChunk); i++) {
            if (max < framePeaks[i]) max = framePeaks[i];
        }
        return max / fullScale;    
    }
}
