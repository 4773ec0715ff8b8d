// Small replacement for hipmob's GifDecoder. It walks the GIF block structure, copies each frame
// into a standalone one-frame GIF (header, screen descriptor, global colour table, the frame's
// blocks, trailer) and lets BitmapFactory decode that. No LZW decoding of its own, and no
// compositing of partial frames over earlier ones. Not the real library.
package com.hipmob.gifanimationdrawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDecoder {

	private static final int DEFAULT_DELAY_MS = 100;

	private final List<Bitmap> mFrames = new ArrayList<Bitmap>();
	private final List<Integer> mDelays = new ArrayList<Integer>();

	/** Reads the whole stream and splits it into frames; a damaged tail just ends the list. */
	public GifDecoder(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		parse(out.toByteArray());
	}

	public int getFrameCount() {
		return mFrames.size();
	}

	public Bitmap getFrame(int index) {
		return mFrames.get(index);
	}

	/** The frame's display time in milliseconds. */
	public int getDelay(int index) {
		return mDelays.get(index);
	}

	private void parse(byte[] data) {
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return;
		}
		int pos = 13; // header (6) + logical screen descriptor (7)
		int screenFlags = data[10] & 0xff;
		if ((screenFlags & 0x80) != 0) {
			pos += 3 * (1 << ((screenFlags & 7) + 1)); // global colour table
		}
		final int screenEnd = pos;
		int gceStart = -1;
		int gceEnd = -1;
		int delay = 0;
		while (pos < data.length) {
			int block = data[pos] & 0xff;
			if (block == 0x21) { // extension
				if (pos + 2 > data.length) {
					return;
				}
				int end = skipSubBlocks(data, pos + 2);
				if (end < 0) {
					return;
				}
				if ((data[pos + 1] & 0xff) == 0xF9 && end - pos >= 8) { // graphic control
					gceStart = pos;
					gceEnd = end;
					delay = (data[pos + 4] & 0xff) | ((data[pos + 5] & 0xff) << 8);
				}
				pos = end;
			} else if (block == 0x2C) { // image descriptor
				int start = pos;
				if (pos + 10 > data.length) {
					return;
				}
				int imageFlags = data[pos + 9] & 0xff;
				pos += 10;
				if ((imageFlags & 0x80) != 0) {
					pos += 3 * (1 << ((imageFlags & 7) + 1)); // local colour table
				}
				int end = skipSubBlocks(data, pos + 1); // after the LZW minimum code size
				if (end < 0) {
					return;
				}
				addFrame(data, screenEnd, gceStart, gceEnd, start, end, delay);
				gceStart = -1;
				delay = 0;
				pos = end;
			} else { // trailer (0x3B) or unknown data
				return;
			}
		}
	}

	/** Returns the index after the terminating empty sub-block, or -1 when the data ends first. */
	private static int skipSubBlocks(byte[] data, int pos) {
		while (pos < data.length) {
			int size = data[pos] & 0xff;
			pos++;
			if (size == 0) {
				return pos;
			}
			pos += size;
		}
		return -1;
	}

	private void addFrame(byte[] data, int screenEnd, int gceStart, int gceEnd,
			int imageStart, int imageEnd, int delay) {
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		gif.write('G');
		gif.write('I');
		gif.write('F');
		gif.write('8');
		gif.write('9');
		gif.write('a');
		gif.write(data, 6, screenEnd - 6);
		if (gceStart >= 0) {
			gif.write(data, gceStart, gceEnd - gceStart);
		}
		gif.write(data, imageStart, imageEnd - imageStart);
		gif.write(0x3B);
		byte[] bytes = gif.toByteArray();
		Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (frame != null && frame.getWidth() > 0 && frame.getHeight() > 0) {
			mFrames.add(frame);
			mDelays.add(delay > 0 ? delay * 10 : DEFAULT_DELAY_MS);
		}
	}
}
