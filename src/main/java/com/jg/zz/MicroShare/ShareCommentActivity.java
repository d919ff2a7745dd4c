/*
 * Lets the user compose a share or a question with a title, a body and a few pictures taken with
 * the camera or picked from the gallery, then submits it. Each picture is compressed into a
 * temporary JPEG and stored in the static showPics list, which the grid adapter also displays; its
 * last entry is an empty-string "add" placeholder. Submitting builds a ShareContent on the UI
 * thread, and a worker thread reads every picture file, calls ShelfCityService.sendShare and posts
 * SEND_SUCCESS or SEND_FAIL to mHandler. The handler runs on the UI thread, clears the
 * isLoadingCommitShare guard, closes the loading dialog, and either finishes with RESULT_OK or
 * shows a toast chosen from the returned status.
 */
package com.jg.zz.MicroShare;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.ShareSendImgActivity;
import com.jg.bmwyxx.adapter.ShareImgGvAdapter;
import com.jg.bmwyxx.model.ShareContent;
import com.jg.bmwyxx.model.UpLoadPicture;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.ImageUtils;
import com.jg.bmwyxx.utils.StringUtil;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.bmwyxx.widget.NoScrollGridView;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.jg.zz.EnterpriseControl.EnterpriseModel;
import com.jg.zz.MicroShare.photoselector.model.PhotoModel;
import com.jg.zz.MicroShare.photoselector.ui.PhotoSelectorActivity;
import com.jg.zz.MicroShare.photoselector.util.CommonUtils;
import com.jg.zz.MicroShare.photoselector.util.ImageLoaderUtils;
import com.jg.zz.util.KeyboardHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ShareCommentActivity extends Activity implements View.OnClickListener{
	/**
	 * Message codes that the sendShare worker thread posts to mHandler.
	 */
	private static final int SEND_SUCCESS = 0;
	private static final int SEND_FAIL = 1;
	// 3代表--图片的删除
	private static final int IMG_DELETE = 3;
	private EditText mShareTitle;
	private EditText mShareContent;
	private Button mCancel;
	private Button mSubmit;
	private TextView mShareTitleTxt;
	private ShelfCityService service;
	private Handler mHandler;
	/**
	 * Shows the title length as "n/20", for example "7/20" after seven characters.
	 */
	private TextView mTitleNum;
	/**
	 * Shows 200 minus the content length, for example "165" after 35 characters.
	 */
	private TextView mContentNum;
	//拍摄图片的路径放到currentPhotoPath里
	private String currentPhotoPath = "";
	// 图片
	private static List<String> showPics;
	/**
	 * Shares the showPics list itself, so every change to showPics must be followed by
	 * notifyDataSetChanged.
	 */
	private ShareImgGvAdapter mShareImgAdapter;
	/**
	 * Holds the gallery result, or a fresh empty list after a camera shot; setSelected refills it
	 * from showPics before the preview screen opens.
	 */
	private ArrayList<PhotoModel> selected;
	/**
	 * 拍照选择图片的可选择数量，默认为3
	 */
	private static int MAX_IMAGE = 3;
 	/**
	 * 调用系统照相机的requestcode
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Written by the worker thread in sendShare and read by the SEND_FAIL branch to choose the
	 * toast.
	 */
	protected String status;
	/**
	 * Request code for PhotoSelectorActivity; its result holds a "photos" list of PhotoModel.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int width = 200;
	/**
	 * Read from the intent; "-1", "0" and any other value each select a different title and
	 * picture limit in initView.
	 */
	private String productId=null;
	/**
	 * Number of pictures the gallery picker may return; recomputed from showPics before each
	 * launch.
	 */
	private int optionalImgNum=3;
	private NoScrollGridView mShareImgGv;
	private View parentView;
	private PopupWindow popupWindow = null;
	private LinearLayout ll_popup;
	/**
	 * Set before the upload thread starts and cleared only by mHandler, so a second tap on submit
	 * meanwhile only shows a reminder.
	 */
	private boolean isLoadingCommitShare =false; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_share_comment,  
                null);  
        setContentView(parentView);  
		ImageLoaderUtils.initImageLoader(this);
		// The handler must exist before any submit, and initView must run before initListener,
		// which uses the views it looks up.
		initHandler();
		initView();
		initListener();
	}
	private void initView() {
		productId = getIntent().getStringExtra("productId");
		getIntent().getStringExtra("comment");
		String titleName = getIntent().getStringExtra("titleName");
		
		EnterPriseManager enterPriseManager=new EnterPriseManager(this);
		EnterpriseModel enterprise=enterPriseManager.getAppRuntimeEnterpriseModel();
		// Only a value of 0 allows the alternative share title below.
		int vocationnalpermissions=enterprise.getIsEducation();

		mShareTitleTxt = (TextView) findViewById(R.id.activity_share_comment_top_title);
		// Traced cases: "-1" gives the out-of-school title with 3 pictures; "0" gives the
		// in-school title, or the plain share title when this value is 0 and titleName is one of
		// the four listed names, with 3 pictures; any other id, such as "57", gives the question
		// title with 2 pictures. MAX_IMAGE is static, so the last screen opened sets it for all.
		if(productId.equals(String.valueOf(-1))){
			mShareTitleTxt.setText(getResources().getString(R.string.outscholl_share));
			optionalImgNum=3;
			MAX_IMAGE=3;
		}else if(productId.equals(String.valueOf(0))){
			if(!TextUtils.isEmpty(titleName)){
				if(vocationnalpermissions==0){
					if(titleName.equals("微分享")||titleName.equals("我的分享")||titleName.equals("大赛分享")||titleName.equals("分享"))
						mShareTitleTxt.setText("我要分享");
					else
						mShareTitleTxt.setText(getResources().getString(R.string.inscholl_share));
				}else
					mShareTitleTxt.setText(getResources().getString(R.string.inscholl_share));
			}else
				mShareTitleTxt.setText(getResources().getString(R.string.inscholl_share));

			optionalImgNum=3;
			MAX_IMAGE=3;
		}else{
			mShareTitleTxt.setText("我要提问");
			optionalImgNum=2;
			MAX_IMAGE=2;

		}

		mShareTitle = (EditText) findViewById(R.id.activity_share_comment_comment_title);
		mShareContent = (EditText) findViewById(R.id.activity_share_comment_comment_content);
		

		mCancel = (Button) findViewById(R.id.activity_share_comment_top_cancel);
		mSubmit = (Button) findViewById(R.id.activity_share_comment_top_finish);
		mTitleNum = (TextView) findViewById(R.id.share_title_remain_num);
		mContentNum = (TextView) findViewById(R.id.share_content_remain_num);

		mShareImgGv = (NoScrollGridView) findViewById(R.id.fragment_shared_img_gridview);
		// A new list on each creation, starting with only the placeholder cell.
		showPics = new ArrayList<String>();
		showPics.add(""); 
		mShareImgAdapter = new ShareImgGvAdapter(showPics, this,width); 
		mShareImgGv.setAdapter(mShareImgAdapter);

		mCancel.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		
		
		//---------------------------PopupWindow---------------------------
		popupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindow, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		RelativeLayout parent=(RelativeLayout) view.findViewById(R.id.parent);
		TextView camera_btn=(TextView) view.findViewById(R.id.item_popupwindows_camera);
		TextView photo_btn=(TextView) view.findViewById(R.id.item_popupwindows_photo);
		TextView cancel_btn=(TextView) view.findViewById(R.id.item_popupwindows_cancel);
		// Taps on the popup's outer area are handled in onClick like the cancel item and close the
		// popup.
		parent.setOnClickListener(this);
		camera_btn.setOnClickListener(this);
		photo_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
	}
	
	private void initListener() {
		// While not full, the last cell (the placeholder) opens the camera/gallery popup and any
		// other cell opens the preview at that position. Once full, every position opens the
		// preview.
		mShareImgGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 判断已经添加的图片是否是已经达到了允许的最大值
				if (!mShareImgAdapter.isFull()) {
					// 最后一张显示的是添加按钮
					if (position == showPics.size() - 1) {
						//选择照片
						showPicturePopup();
					} else {
						setSelected();
						Bundle b = new Bundle();
						b.putSerializable("photos", selected);
						b.putBoolean("isShow", true);
						CommonUtils.launchActivity(ShareCommentActivity.this,
								ShareSendImgActivity.class, b, position);
					}
				} else {
					setSelected();
					Bundle b = new Bundle();
					b.putSerializable("photos", selected);
					b.putBoolean("isShow", true);
					CommonUtils.launchActivity(ShareCommentActivity.this,
							ShareSendImgActivity.class, b, position);
				}
			}
		});
		
		// Recomputed from the whole field on every change rather than from the change arguments.
		mShareTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = mShareTitle.getText().toString();
				mTitleNum.setText(content.length()+"/20");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mShareContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = mShareContent.getText().toString();
				mContentNum.setText(""+(200-(content.length())));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Rebuilds selected from showPics in the same order, skipping empty entries; for example
	 * ["/a.jpg", "/b.jpg", ""] gives models for a and b.
	 */
	private void setSelected() {
		if (!selected.isEmpty()) {
			selected.clear();
		}
		for(int i = 0;i < showPics.size();i++){
			String s = showPics.get(i);
			if(!TextUtils.isEmpty(s)){
				selected.add(new PhotoModel(s));
			}
		}
	}
	
	private void showPicturePopup() {
		// Slides the popup content in from its animation while the window is shown at the bottom
		// of the screen.
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));  
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
	
	
	/*
	 * 处理通过相册或相机得到的照片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results from the camera, picker or preview are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				selected = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
				// Added in reverse because addPics inserts at index 0: selection [A, B] adds B,
				// then A, giving showPics [A, B, ""] in the picked order.
				for (int i = selected.size()-1; i >= 0; i--) {
					String path = selected.get(i).getOriginalPath();
					addPics(path);
				}
				mShareImgAdapter.notifyDataSetChanged();
				break;
			case CAMERA_REQUEST_CODE:
				// The camera has written its photo to currentPhotoPath, set in doTakePhoto; a
				// compressed copy is added, and the original file is then scanned into the
				// gallery.
				selected = new ArrayList<PhotoModel>();
				addPics(currentPhotoPath);
				mShareImgAdapter.notifyDataSetChanged();
				flushPhotoAlbum(this,currentPhotoPath);
				break;
			case IMG_DELETE:
				// Defaults to 0 when the extra is missing, which removes the newest picture.
				int  index  = data.getIntExtra("index",0);
				//根据index删除图片
				showPics.remove(index);
				// After a removal the grid holds fewer than MAX_IMAGE pictures plus the placeholder,
				// so it can accept a picture again.
				if (showPics.size()==MAX_IMAGE && mShareImgAdapter.isFull()) {
					mShareImgAdapter.setFull(false);
				}
				mShareImgAdapter.notifyDataSetChanged();
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes the file through getSmallBitmap with bounds 640 and 853, writes it as a quality-60
	 * JPEG to a new temporary file and inserts that path at the front. Any exception is only
	 * printed, so the picture is not added.
	 */
	private void addPics(String path) {
		try {
	        File compressFile = ImageUtils.getTempImagePathFile("BookTown/userMsg/img");
	        Bitmap bit=ImageUtils.getSmallBitmap(path,640,853,false);
	        //压缩文件至临时路径
	        FileOutputStream fos = new FileOutputStream(compressFile);
	        bit.compress(Bitmap.CompressFormat.JPEG, 60, fos);
	        fos.close();
	        bit.recycle();
	        // Inserting at the front keeps the placeholder as the last entry.
	        showPics.add(0,compressFile.getAbsolutePath());
	        // MAX_IMAGE pictures plus the placeholder means the grid is full.
	        if (showPics.size() == MAX_IMAGE + 1) {
				mShareImgAdapter.setFull(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Broadcasts a media-scan request so the camera photo appears in the system gallery; errors
	 * are only printed.
	 */
	public void flushPhotoAlbum(Context context,String fileName) {  
		// 通知系统图库扫描该文件
		try {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(fileName));  
			intent.setData(uri);  
			context.sendBroadcast(intent);  
		} catch (Exception e) {
			e.printStackTrace();
		} 
	} 
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_share_comment_top_cancel:
		    finish();
			break;
		case R.id.activity_share_comment_top_finish:
			// The content is required but the title may be empty; trimming means whitespace-only
			// content counts as empty.
			String shareTitle = mShareTitle.getText().toString().trim();
			String shareContent = mShareContent.getText().toString().trim();
			if (StringUtil.isEmpty(shareContent)) {
				UIUtils.showToast(this, getResources().getString(R.string.share_comment_is_null), 500);
				return;
			}else{
				KeyboardHelper keyboardHelper=new KeyboardHelper(this);
				keyboardHelper.hideKeyboard(mShareContent);
			}
			// Greyed before the loading check; mHandler turns it back to white when the upload
			// ends.
			mSubmit.setTextColor(Color.parseColor("#DDDDDD"));
			if(isLoadingCommitShare){
				UIUtils.showToast(this, getResources().getString(R.string.share_loading_remind),500);
				return;
			}
			ShareContent sc = new ShareContent();
			sc.setSharetitle(shareTitle);
			sc.setSharecontent(shareContent);
			sc.setProductid(productId);
			UIUtils.showLoadingDialog(this, null, "提交中...", true);
			// Left null here; the worker thread in sendShare attaches the picture list.
			sc.setPictures(null);
			sc.setCustomerid(GetUserInfo.getInstance(this).getUId());
			sc.setSid(GetUserInfo.getInstance(this).getSId());
			sendShare(sc);
			break;
		
		//------------------------PopupWindow相关代码---------------
		case R.id.parent:
			popupWindow.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_camera://进入相机
			doTakePhoto();//用相机获取照片
			popupWindow.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_photo://进入图库
			// The picker limit is MAX_IMAGE minus the pictures already present: with MAX_IMAGE 3
			// and ["/a.jpg", ""] it is 2. In any other case the previous value is kept.
			if(showPics.size()==1){
				optionalImgNum=MAX_IMAGE;
			}else if(showPics.size()==2){
				if(showPics.contains("")){
					optionalImgNum=(MAX_IMAGE-1);
				}
			}else if(showPics.size()==3){
				if(showPics.contains("")){
					optionalImgNum=(MAX_IMAGE-2);
				}
			}
			CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class,IMAGE_REQUEST_CODE,optionalImgNum);
			popupWindow.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_cancel:
			popupWindow.dismiss();
			ll_popup.clearAnimation();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 启动相机拍照
	 */
	private void doTakePhoto() {
		// 直接调用系统照相机,拍一张照片
		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// currentPhotoPath is recorded before the camera starts so onActivityResult can find the
		// file. If the temporary file cannot be made, the error is printed and the camera is not
		// launched.
		try {
			File f = ImageUtils.getTempImagePathFile("BookTown/userMsg/img");
			currentPhotoPath = f.getAbsolutePath();
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 发表新的分享
	 * @param sharec 
	 */
	
	private void sendShare(final ShareContent sharec) {
		isLoadingCommitShare =true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				 // The service is created on first use, on the worker thread.
				 if (service == null) {
		                service = new ShelfCityService();
		            }
					List<UpLoadPicture> pics = new ArrayList<UpLoadPicture>();
					UpLoadPicture pic = null;
					// Skips the last entry, the placeholder: ["/a.jpg", "/b.jpg", ""] uploads two
					// pictures.
					int size = showPics.size() - 1;
					if(showPics.size()>0){
					Log.e("size", size+"");
					for(int i = 0;i < size;i++){
						try {
							 String path = showPics.get(i);
							 pic = new UpLoadPicture();
							 int index = path.lastIndexOf("/");
							 Log.e("index",index+"");
							 // The name keeps the leading slash: "/x/y/123.jpg" gives "/123.jpg".
							 pic.setPicturename(path.substring(path.lastIndexOf("/")));
							 pic.setPicture(ImageUtils.getContent(path));
							 pics.add(pic);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					}
					
					sharec.setPictures(pics);
					// Only the exact string "success" counts as success; any other value,
					// including null, goes to SEND_FAIL.
					status = service.sendShare(sharec);
				if ("success".equals(status)) {
					mHandler.sendEmptyMessage(SEND_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(SEND_FAIL);
				}
			}
		}).start();
	}
	
	  private void initHandler(){
	        // Created on the UI thread in onCreate, so messages from the worker thread are handled
	        // on the UI thread, where views may be changed.
	        mHandler = new Handler(){
	            @Override
	            public void handleMessage(Message msg) {
	                switch (msg.what) {
	                case SEND_SUCCESS:
	                	mSubmit.setTextColor(Color.parseColor("#FFFFFF"));
	                	isLoadingCommitShare=false;
	                	UIUtils.closeLoadingDialog();
	                	UIUtils.showToast(ShareCommentActivity.this, "提交成功", 500);
	                    // Sets RESULT_OK and sends the "com.stg.book_phone.question" broadcast
	                    // before finishing.
	                    setResult(RESULT_OK);
	                    Intent intent=new Intent("com.stg.book_phone.question");
	            		sendBroadcast(intent);
	                    finish();
	                    break;
	                case SEND_FAIL:
	                	mSubmit.setTextColor(Color.parseColor("#FFFFFF"));
	                	isLoadingCommitShare=false;
	                	UIUtils.closeLoadingDialog();
	                	// An empty status gives a toast saying emoji cannot be sent, the exact
	                	// status text for the other-device login case is shown as is, and anything
	                	// else gives a network toast. Each branch returns before
	                	// super.handleMessage.
	                	if(TextUtils.isEmpty(status)){
							UIUtils.showToast(ShareCommentActivity.this,"暂不支持表情发送", 500);
							return;
						}else if(status.equals("该账户可能在另一台设备上登录，是否要退出")){
							UIUtils.showToast(ShareCommentActivity.this,status+"",500);
							return;
						}else{
							UIUtils.showToast(ShareCommentActivity.this,"提交失败，请检查网络是否连接", 500);
							return;
						}
					
	                }
	                super.handleMessage(msg);
	            }
	        };
	    }
	  @Override
	  protected void onDestroy() {
		  // Closes the loading dialog if the screen is destroyed while an upload is still running.
		  UIUtils.closeLoadingDialog();
		super.onDestroy();
	  }

}
