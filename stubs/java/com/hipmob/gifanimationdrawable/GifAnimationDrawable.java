// Small replacement for hipmob's GifAnimationDrawable: an AnimationDrawable with one
// BitmapDrawable per GIF frame, looping. Decoding happens in the constructor. Not the real library.
package com.hipmob.gifanimationdrawable;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifAnimationDrawable extends AnimationDrawable {

	/** The decoder holding the frames, or null when the stream gave no frame. */
	public GifDecoder mGifDecoder;

	private boolean mDecoded;

	public GifAnimationDrawable(InputStream is) throws IOException {
		GifDecoder decoder = new GifDecoder(is);
		if (decoder.getFrameCount() > 0) {
			mGifDecoder = decoder;
			addFrames(decoder);
		}
		mDecoded = true;
	}

	/** A new drawable over the frames of an already decoded GIF. */
	public GifAnimationDrawable(GifDecoder decoder) {
		mGifDecoder = decoder;
		addFrames(decoder);
		mDecoded = true;
	}

	public boolean isDecoded() {
		return mDecoded;
	}

	private void addFrames(GifDecoder decoder) {
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			addFrame(new BitmapDrawable((Resources) null, decoder.getFrame(i)), decoder.getDelay(i));
		}
		setOneShot(false);
	}
}
