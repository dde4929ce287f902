/*
 * Collects a payment by reading the payer's payment code. The camera opens on first creation or
 * from the button, and ZXing decodes the returned picture as a barcode. A PASM03 request then
 * sends the code with the pay type and amount, and the QR screen's readTradeState handles the
 * reply. type and money are read once from the intent and are reused for every scan.
 */
package com.vallanor.impay.supercollection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 扫一扫收款, opened from the QR screen with the collection's "type" and "money" (fen): the system camera's
 * picture of the payer's payment code is decoded and sent with PASM03, whose reply is read as the QR screen's PASM02.
 */
public class SuperCollectionScanActivity extends BaseActivity {

	private static final int REQUEST_CAMERA = 1;
	private String type = "";
	private String money = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_collection_scan);
		initNetwork();
		initTitle("扫一扫");
		clickPreButton();
		type = getIntent().getStringExtra("type");
		money = getIntent().getStringExtra("money");
		((TextView) findViewById(R.id.tv_money)).setText(MoneyEncoder.decodeFormat(money));
		findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan();
			}
		});
		// Only on first creation; after a rotation or a restore, the camera is not reopened
		// automatically.
		if (savedInstanceState == null) {
			scan();
		}
	}

	private void scan() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures and results for other request codes are ignored.
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK) {
			return;
		}
		// With no output uri given, the camera returns only a small thumbnail Bitmap under "data",
		// and that thumbnail is what gets decoded.
		String code = decode(data == null ? null : (Bitmap) data.getParcelableExtra("data"));
		if (code == null) {
			showToast("未识别到付款码，请重新扫描");
			return;
		}
		payInfo.setDoAction("PASM03");
		// Clearing first means each scan sends only its own four params, not the params of an
		// earlier attempt as well.
		cleanHashMap();
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		AddHashMap("pay_type", SuperCollectionQRCodeActivity.getPayType(type));
		AddHashMap("trans_amt", money);
		AddHashMap("auth_code", code);
		startAction("正在收款,请稍候...", false);
	}

	/**
	 * The text of the code in the picture, null when it holds none
	 */
	private static String decode(Bitmap picture) {
		if (picture == null) {
			return null;
		}
		// getPixels fills ARGB ints row by row into a width × height array, the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[picture.getWidth() * picture.getHeight()];
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		SuperCollectionQRCodeActivity.readTradeState(this, xmlData);
	}
}
