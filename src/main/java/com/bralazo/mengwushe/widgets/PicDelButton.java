/*
 * Models one picture slot that shows a thumbnail and keeps a size-limited JPEG copy of the picked
 * image. It reports user actions to an OperationImage. A tap on an empty slot asks for an image,
 * and a long press on a filled slot shows a close icon. A tap on a filled slot hides the close
 * icon again, and tapping the close icon passes this slot to delimage. setImage decodes the Uri in
 * two passes, first bounds only and then downsampled. It builds a 100x100 thumbnail, re-encodes
 * the sampled bitmap as JPEG at falling quality until it fits 80 KB, and marks the slot filled.
 * setImagenofrash does the same without calling loadfinish.
 */
package com.bralazo.mengwushe.widgets;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralazo.mengwushe.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PicDelButton extends RelativeLayout {
	private Context _context;
	/**
	 * Refers to the view itself inside the close listener, where this would mean the listener.
	 */
	private PicDelButton _this;
	private ImageView _image, _close;
	/**
	 * Set to false in init, so getState never unboxes a null.
	 */
	private Boolean _hasimage;
	private Bitmap _showbmp;
	/**
	 * Holds the compressed JPEG bytes. Each successful load replaces it.
	 */
	private InputStream fi;
	private Uri _uri;
	public PicDelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context = context;
		init();
	}

	public PicDelButton(Context context) {
		super(context);
		this._context = context;
		init();
	}

	private void init() {
		_this = this;
		_hasimage = false;
		LayoutInflater _inflater = LayoutInflater.from(_context);
		RelativeLayout root = (RelativeLayout) _inflater.inflate(
				R.layout.picdelbutton, this);
		_image = (ImageView) root.findViewById(R.id.image);
		_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_hasimage) {
					// On a filled slot a tap only dismisses the close icon; it never opens the
					// picker again.
					_close.setVisibility(View.GONE);
				} else if (_operation != null) {
					_operation.loadimage();
				}
			}
		});
		_image.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (_hasimage) {
					_close.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		_close = (ImageView) root.findViewById(R.id.close);
		_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_operation != null) {
					_operation.delimage(_this);
				}
			}
		});
		_close.setVisibility(View.GONE);
	}

	/**
	 * Assigned by the owner through setInterface. The listeners check it for null, but setImage
	 * calls loadfinish on it without a check.
	 */
	OperationImage _operation;

	public void setInterface(OperationImage interf) {
		this._operation = interf;
	}

	public void setImage(Uri uri) {
		ContentResolver cr = _context.getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass reads the width and height without allocating pixels, so
			// inSampleSize can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			InputStream _in = cr.openInputStream(uri);
			BitmapFactory
					.decodeStream(_in, null, options);
			_in.close();
			options.inJustDecodeBounds = false;
			// The sample size is derived from the measured bounds and a budget of 1024*768 =
			// 786432 pixels.
			options.inSampleSize = ImageTools.computeSampleSize(options, -1,
					1024 * 768);
			// The stream is reopened because the bounds pass consumed and closed the first one.
			_in = cr.openInputStream(uri);
			Bitmap t_bitmap = BitmapFactory.decodeStream(
					_in, null, options);
			_in.close();
			if (t_bitmap != null) {
				// The thumbnail is only for display. The larger sampled bitmap is what gets
				// encoded for upload.
				_showbmp = ImageTools.resizeImage(t_bitmap, 100, 100);
				_image.setImageBitmap(_showbmp);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				t_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				// lower the JPEG quality until the data is at most 80 KB
				int _percent = 100;
				// Integer division means anything up to 82943 bytes counts as 80 and passes. A 95
				// KB result at quality 100 is re-encoded at 90, then 80 and so on, until the check
				// passes.
				while ((baos.toByteArray().length / 1024) > 80) {

					baos.reset();
					_percent -= 10;
					t_bitmap.compress(Bitmap.CompressFormat.JPEG, _percent, baos);
				}
				fi = new ByteArrayInputStream(baos.toByteArray());

				// Once encoded, the sampled bitmap is freed. Only the thumbnail and the JPEG bytes
				// remain.
				t_bitmap.recycle();
				_hasimage = true;
				_uri = uri;
				// Reached only after a successful decode. It lets the owner add the next slot.
				_operation.loadfinish();
			} else {
				Toast.makeText(_context,
						getResources().getString(R.string.picformaterr),
						Toast.LENGTH_SHORT).show();
			}

		} catch (IOException e) {
			Toast.makeText(_context,
					getResources().getString(R.string.picformaterr),
					Toast.LENGTH_SHORT).show();
		}
	}
	public void setImagenofrash(Uri uri) {
		ContentResolver cr = _context.getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream _in = cr.openInputStream(uri);
			BitmapFactory
					.decodeStream(_in, null, options);
			_in.close();
			options.inJustDecodeBounds = false;
			options.inSampleSize = ImageTools.computeSampleSize(options, -1,
					1024 * 768);
			_in = cr.openInputStream(uri);
			Bitmap t_bitmap = BitmapFactory.decodeStream(
					_in, null, options);
			_in.close();
			if (t_bitmap != null) {
				_showbmp = ImageTools.resizeImage(t_bitmap, 100, 100);
				_image.setImageBitmap(_showbmp);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				t_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				// lower the JPEG quality until the data is at most 80 KB
				int _percent = 100;
				while ((baos.toByteArray().length / 1024) > 80) {
					baos.reset();
					_percent -= 10;
					t_bitmap.compress(Bitmap.CompressFormat.JPEG, _percent, baos);
				}
				fi = new ByteArrayInputStream(baos.toByteArray());

				t_bitmap.recycle();
				_hasimage = true;
				_uri=uri;
			} else {
				Toast.makeText(_context,
						getResources().getString(R.string.picformaterr),
						Toast.LENGTH_SHORT).show();
			}

		} catch (IOException e) {
			Toast.makeText(_context,
					getResources().getString(R.string.picformaterr),
					Toast.LENGTH_SHORT).show();
		}
	}
	public Uri getUri(){
		// Returns null for an empty slot, because _uri is set only together with _hasimage.
		return _hasimage?_uri:null;
	}

	public Boolean getState() {
		return _hasimage;
	}

	public InputStream getPic() {
		return fi;
	}

	public void recycle() {
		// Frees only the thumbnail. _hasimage, fi and _uri keep their values.
		if (_hasimage && _showbmp != null && !_showbmp.isRecycled()) {
			_image.setImageBitmap(null);
			_showbmp.recycle();
			System.gc();
		}
	}

	public interface OperationImage {
		abstract void loadimage();

		abstract void delimage(PicDelButton picDelButton);

		abstract void loadfinish();
	}
}
