/*
 * Lets the user annotate the screenshot stored at FILE_MY_SNAPSHOT/telbefen__screen.png. The file
 * is decoded in onCreate and set as the background. On the first layout pass it is scaled to the
 * view size into drawBit, which is shown in front and is the bitmap drawn on. Touches draw
 * freehand paths or rectangle outlines through canvas and paint. resetPaint rebuilds canvas and
 * paint from the mode, colour and width flags, and must run after drawBit is replaced. Toolbar
 * clicks toggle modes, cycle colours, clear or save, while save and share write drawBit to a new
 * timestamped PNG before acting on it after a short delay.
 */
package com.telbefen.app.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.faq.PubQuestion;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ScreenCapEditActivity extends MyActivity implements View.OnClickListener
{
	public static final String TAG = "NewAnswerDetail";
	private Bitmap originalBit; 						//原始图片
	private ImageView editImgIv;
	/**
	 * downx/downy track the latest touch point; rectx/recty hold the rectangle's anchor corner
	 * from touch-down.
	 */
	float downx=0,downy=0,rectx=0, recty=0;

	private ImageView rectShapIconIv;

	private ImageView brushIconIv;
	private RelativeLayout brushRl;

	private RelativeLayout clearBtn;

	private RelativeLayout rectShapRl;

	private ImageView brushWidthIconIv;
	private RelativeLayout brushWidthRl;

	private ImageView colorChooseIconIv;
	private RelativeLayout colorChooseRl;

	private RelativeLayout saveBtn;

	/**
	 * drawBit is the displayed bitmap that canvas draws on; swapBit is its state at touch-down,
	 * used to redraw each move from scratch.
	 */
	private Bitmap drawBit, swapBit; 						//图层bitmap
	/**
	 * The measured size of editImgIv, set on the first layout and reused by the clear button to
	 * rescale the original.
	 */
	private int width,height;
	private Canvas canvas;
	private Paint paint;
	private boolean drawLine = true;
	private boolean drawRect = false;
	private Handler mHandler = new Handler();
	/**
	 * savePic replaces this with a timestamped path before each share or question launch.
	 */
	private String picPath = FileUtil.FILE_MY_SNAPSHOT+"/telbefen__screen.png";
	
	private boolean drawSmall  = true;
	/**
	 * Grows with each colour click and is only used modulo COLOR_SIZE, so it cycles through the
	 * seven colours: 0 red, 1 orange, 2 yellow, 3 green, 4 blue-green, 5 blue, 6 gray.
	 */
	private int chooseColor = 0;
	private int count = 0;
	
	/**
	 * These are the values of chooseColor % COLOR_SIZE that onClick and resetPaint map to icons
	 * and paint colours; COLOR_SIZE is the number of colours.
	 */
	private final int COLOR_RED			=	0;
	private final int COLOR_BLUE		=	5;
	private final int COLOR_BLUE_GREEN	=	4;
	private final int COLOR_GRAY		=	6;
	private final int COLOR_GREEN		=	3;
	private final int COLOR_ORANGE		=	1;
	private final int COLOR_YELLOW		=	2;
	private final int COLOR_SIZE		=	7;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telbefen__screencapedit_v);

		editImgIv = (ImageView) findViewById(R.id.telbefen__screencap_image);
		editImgIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The global layout listener fires on every layout pass and is never removed, so
				// count limits the setup to the first pass.
				if(count == 0){
					count++;
					// Example: a 1080x1600 view and a 720x1280 screenshot give scales of 1.5 and
					// 1.25. The axes are scaled separately, so the aspect ratio follows the view.
					width = editImgIv.getMeasuredWidth();
					height = editImgIv.getMeasuredHeight();
					// originalBit is assigned later in onCreate, and layout runs after onCreate
					// returns, so it is set by then.
					int w = originalBit.getWidth();
					int h  = originalBit.getHeight();

					Matrix matrix = new Matrix();
					matrix.postScale((float)(width*1.0/w), (float)(height*1.0/h));
					// The copy(…, true) gives a mutable ARGB_8888 bitmap, which a Canvas needs to
					// draw on.
					drawBit = Bitmap.createBitmap(originalBit, 0, 0, w, h, matrix, true).copy(Bitmap.Config.ARGB_8888, true);

					// Binds canvas to the new drawBit and builds the paint for the current mode.
					resetPaint();
					
					editImgIv.setImageBitmap(drawBit);

					editImgIv.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							float upx=0,upy=0;
							switch (event.getAction())
							{
								case MotionEvent.ACTION_DOWN:
									rectx =  event.getX();
									recty =  event.getY();
									downx = event.getX();
									downy = event.getY();
									// path is shared across strokes; moveTo starts a new contour
									// at the touch point.
									path.moveTo(downx, downy);
									// Snapshot taken before this stroke, so each move can start
									// again from the unmarked picture.
									swapBit = Bitmap.createBitmap(drawBit);
									break;
								case MotionEvent.ACTION_MOVE:
									upx = event.getX();
									upy = event.getY();

									// redraw from the snapshot taken on touch down so only the current stroke/rectangle is shown
									if (canvas != null && paint != null){
										if(drawLine){
											// Replacing drawBit means resetPaint must rebind
											// canvas, otherwise drawing would land on the old
											// bitmap.
											drawBit = Bitmap.createBitmap(swapBit);
											editImgIv.setImageBitmap(drawBit);
											resetPaint();
											// path holds every point since touch-down, so
											// redrawing the whole path on the fresh copy shows the
											// complete stroke.
											path.lineTo(upx, upy);
											canvas.drawPath(path, paint);
										}else{
											drawBit = Bitmap.createBitmap(swapBit);
											editImgIv.setImageBitmap(drawBit);
											resetPaint();
											// These four lines join the anchor and the current
											// point into an outline. Example: anchor (10,20) and
											// finger at (110,70) give corners (10,20), (110,20),
											// (10,70) and (110,70).
											canvas.drawLine(rectx, recty, rectx, upy, paint);
											canvas.drawLine(rectx, recty, upx, recty, paint);
											canvas.drawLine(rectx, upy, upx, upy, paint);
											canvas.drawLine(upx, recty, upx, upy, paint);
										}
									}

									downx = upx;
									downy = upy;
									editImgIv.invalidate();
									break;
								case MotionEvent.ACTION_UP:
									upx = event.getX();
									upy = event.getY();
									// In rectangle mode the final outline is drawn at the lift
									// point. Otherwise path is emptied so the next touch-down does
									// not redraw earlier strokes.
									if(drawRect){
										canvas.drawLine(rectx, recty, rectx, upy, paint);
										canvas.drawLine(rectx, recty, upx, recty, paint);
										canvas.drawLine(rectx, upy, upx, upy, paint);
										canvas.drawLine(upx, recty, upx, upy, paint);
										editImgIv.invalidate();
									}else{
										path.reset();
									}
							}
							// Returning true keeps move and up events coming to this listener
							// after the down.
							return true;
						}
					});
				}
			}
		});
		brushRl = (RelativeLayout) findViewById(R.id.telbefen__screen_drawline);
		brushRl.setOnClickListener(this);

		brushIconIv = (ImageView) findViewById(R.id.telbefen__screencap_drawline_image);
		brushIconIv.setBackgroundResource(R.drawable.telbefen__screencap_pencil_on);

		// The unscaled screenshot becomes the background, and the scaled copy drawn on is laid
		// over it.
		originalBit= BitmapFactory.decodeFile(FileUtil.FILE_MY_SNAPSHOT + "/telbefen__screen.png").copy(Bitmap.Config.ARGB_8888, true);
		BitmapDrawable background = new BitmapDrawable(originalBit);
		editImgIv.setBackgroundDrawable(background);
		clearBtn = (RelativeLayout) findViewById(R.id.telbefen__screencap_clear);
		clearBtn.setOnClickListener(this);

		rectShapRl = (RelativeLayout) findViewById(R.id.telbefen__screen_drawrect);
		rectShapRl.setOnClickListener(this);

		rectShapIconIv = (ImageView) findViewById(R.id.telbefen__screencap_drawrect_image);

		//画笔粗细
		brushWidthRl = (RelativeLayout) findViewById(R.id.telbefen__screencap_choose_paintwidth);
		brushWidthRl.setOnClickListener(this);
		brushWidthIconIv = (ImageView) findViewById(R.id.telbefen__screencap_choose_paintwidth_image);

		//画笔颜色
		colorChooseRl = (RelativeLayout) findViewById(R.id.telbefen__screencap_choose_color);
		colorChooseRl.setOnClickListener(this);
		colorChooseIconIv = (ImageView) findViewById(R.id.telbefen__screencap_choose_color_image);

		//保存

		saveBtn = (RelativeLayout) findViewById(R.id.telbefen__screencap_save);
		saveBtn.setOnClickListener(this);

	}
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("创意截屏");
		navRightBtn.setBackgroundResource(0);
		navRightBtn.setText("分享");
		navRightBtn.setTextSize(17);
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// savePic writes synchronously and updates picPath, so the delayed share uses the file
		// just written.
		savePic(false);

		// Blocks further share clicks until the delayed task runs 300 ms later.
		navRightBtn.setClickable(false);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				navRightBtn.setClickable(true);

				MobileUser user = MobileUser.getInstance();
				HashMap<String, String> shareParams = AHttpParams.getInstance();
				shareParams.put("id", "0");
				shareParams.put("uid", user.id+"");
				ShareModel shareModel = new ShareModel();
				shareModel.title = getResources().getString(R.string.share_snap_img_str);
				shareModel.url = UrlProduce.getUrl("http://share.example", shareParams);
				shareModel.content = shareModel.title;
				shareModel.imgUrl = picPath;
				shareModel.shareStr = shareModel.content + shareModel.url;

				shareModel.type = ShareHelper.ShareType.SHARE_IMG;

				Log.e(TAG, ""+ shareModel.toString());
				ShareHelper.begin(ScreenCapEditActivity.this, shareModel);
			}
		}, 300);
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.telbefen__screen_drawrect){												//矩形
			drawRect = drawRect?false:true;
			resetPaint();
			// Turning rectangle mode on turns the pencil off. Turning it off leaves both modes
			// off, and resetPaint then nulls canvas and paint so moves draw nothing.
			if(drawRect){
				drawLine = false;
				
				brushIconIv.setBackgroundResource(R.drawable.telbefen__screencap_pencil_off);
				rectShapIconIv.setBackgroundResource(R.drawable.telbefen__screencap_rectangle_on);
			}else{
				rectShapIconIv.setBackgroundResource(R.drawable.telbefen__screencap_rectangle_off);
			}
		}else if(v.getId() == R.id.telbefen__screencap_clear){	
			// drawBit exists only after the first layout. Clearing rescales the original, which
			// discards every annotation.
			if (editImgIv != null && drawBit != null){
				int w = originalBit.getWidth();
				int h  = originalBit.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale((float)(width*1.0/w), (float)(height*1.0/h));
				drawBit = Bitmap.createBitmap(originalBit, 0, 0, w, h, matrix, true).copy(Bitmap.Config.ARGB_8888, true);
				editImgIv.setImageBitmap(drawBit);
				resetPaint();
				editImgIv.invalidate();
			}
		}else if(v.getId() == R.id.telbefen__screen_drawline){											//画笔
			// Turning the pencil on clears rectangle mode, and turning it off leaves both modes
			// off.
			drawLine = drawLine? false:true;
			resetPaint();
			if(drawLine){
				drawRect = false;
				rectShapIconIv.setBackgroundResource(R.drawable.telbefen__screencap_rectangle_off);
				
				brushIconIv.setBackgroundResource(R.drawable.telbefen__screencap_pencil_on);
			}
			else{
				brushIconIv.setBackgroundResource(R.drawable.telbefen__screencap_pencil_off);
			}
		}else if(v.getId() == R.id.telbefen__screencap_choose_paintwidth){								//画笔粗细
			// Toggles between stroke width 5 and 15 in resetPaint.
			drawSmall = drawSmall? false:true;
			resetPaint();
			
			if(drawSmall){
				brushWidthIconIv.setBackgroundResource(R.drawable.telbefen__screencap_circle_small_off);
			}
			else{
				brushWidthIconIv.setBackgroundResource(R.drawable.telbefen__screencap_circle_middle_off);
			}
		}else if(v.getId() == R.id.telbefen__screencap_choose_color){									//颜色
			chooseColor++;
			resetPaint();
			
			// Example: after eight clicks chooseColor is 8, and 8 % 7 = 1 selects orange.
			switch(chooseColor%COLOR_SIZE){
				case COLOR_BLUE:
					colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_blue);
					break;
				case COLOR_GRAY:
					colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_gray);
					break;
				case COLOR_GREEN:
					colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_green);
					break;
				case COLOR_ORANGE:
					colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_orange);
					break;
				case COLOR_RED:
					colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_red);
					break;
				case COLOR_BLUE_GREEN:
					colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_blue_green);
					break;
				case COLOR_YELLOW:
					colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_yellow);
					break;					
			}

		}else if(v.getId() == R.id.telbefen__screencap_save){	
			// Saves first, then after 200 ms opens PubQuestion with the saved path, but only for a
			// logged-in user; otherwise the image is just saved.
			savePic(true);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
				if(UserUtil.isUserLogin(ScreenCapEditActivity.this)){
					Intent it = new Intent(ScreenCapEditActivity.this, PubQuestion.class);
					it.putExtra("snapshot_img_path", picPath);
					startActivity(it);
				}
				}
			}, 200);
		}
	}

	private Path path = new Path();
	private void resetPaint() {
		// With both modes off, canvas and paint are null. The move handler checks for this, and
		// the up handler draws only in rectangle mode.
		if(!drawRect && !drawLine){
			canvas = null;
			paint = null;
		}else{
			// Binds to the current drawBit, so this must run again every time drawBit is replaced.
			canvas = new Canvas(drawBit);
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			switch(chooseColor%COLOR_SIZE){
			case COLOR_BLUE:
				paint.setColor(0xFF1D7DD4);
				break;
			case COLOR_GRAY:
				paint.setColor(0xFF6A6E71);
				break;
			case COLOR_GREEN:
				paint.setColor(0xFF73B442);
				break;
			case COLOR_ORANGE:
				paint.setColor(0xFFF37600);
				break;
			case COLOR_RED:
				paint.setColor(0xFFCF3326);
				break;
			case COLOR_BLUE_GREEN:
				paint.setColor(0xFF44B39C);
				break;
			case COLOR_YELLOW:
				paint.setColor(0xFFFFCC00);
				break;					
		}
			// Overrides the FF alpha in the colours above, so strokes are drawn at 150 of 255
			// opacity.
			paint.setAlpha(150);
			paint.setStrokeCap(Paint.Cap.ROUND);
			if(drawSmall)
				paint.setStrokeWidth(5);
			else
				paint.setStrokeWidth(15);
		}
	}
	//保存图片
	private void savePic(boolean showMsg) {
		try
		{
			File path = new File(FileUtil.FILE_MY_SNAPSHOT);

			// Each save uses a new timestamped name, so earlier saves are kept and picPath points
			// at the latest one.
			picPath = FileUtil.FILE_MY_SNAPSHOT+"/telbefen__"+System.currentTimeMillis()+".png";

			File file = new File(picPath);
			if (!path.exists())
			{
				path.mkdirs();
			}
			if (!file.exists())
			{
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			if (fos != null)
			{
				// PNG is lossless, so the quality value 90 has no effect on the output.
				drawBit.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
			
		}catch (Exception e){
			// Failures are only printed, and picPath has already been changed to the new name.
			e.printStackTrace();
		}
	}
}
