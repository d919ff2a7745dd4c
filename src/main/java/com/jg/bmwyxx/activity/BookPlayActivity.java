/*
 * Opens a downloaded course book and shows it as swipeable pages. onCreate builds the Handler,
 * then initView reads the intent extras into a Chapter, gets the file path from ChapterHelper and
 * calls getData. On a background thread, getData reads an index from the start of the file, writes
 * each listed entry into a folder next to it, and parses page info and a table-of-contents tree.
 * It then sends message 0, and the Handler runs setData on the UI thread, which sizes the pager,
 * orders pages by the tree and starts each page's sound. The lifecycle callbacks send a status
 * value to MusicService, and onStop saves the chapter through ChapterEncryptUtils.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.adapter.BookPlayFragmentAdapter;
import com.jg.bmwyxx.fragment.BookPlayFragment;
import com.jg.bmwyxx.model.Chapter;
import com.jg.bmwyxx.model.Index;
import com.jg.bmwyxx.model.IndexFile;
import com.jg.bmwyxx.model.MapPass;
import com.jg.bmwyxx.model.SavePageInfo;
import com.jg.bmwyxx.model.TreeSource;
import com.jg.bmwyxx.parse.ParseUtils;
import com.jg.bmwyxx.utils.FileUtils;
import com.jg.bmwyxx.utils.MusicService;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.CourseCenter.model.ChapterEncrypt;
import com.jg.zz.CourseCenter.model.ChapterEncryptUtils;
import com.jg.zz.CourseLessonToolFactory.ChapterHelper;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Handler below is an anonymous inner class, so this warning is suppressed for the whole
 * activity.
 */
@SuppressLint("HandlerLeak")
public class BookPlayActivity extends FragmentActivity {
	
	private String courseLessonTargetPath;//课程路径
	private ChapterEncrypt chapterEncrypt;
	private DbUtils dbUtils;
	private ViewPager pager;
	private BookPlayFragmentAdapter mAdapter;
	private TextView mCurrent;
	private TextView book_play_title_bar_txt;
	private Chapter chapter;//课程对象
	
	private Handler handler;
	/**
	 * The course file path minus its last four characters, for example "/a/b/c.jgc" becomes
	 * "/a/b/c"; entries are written under it and parsed back from it.
	 */
	private String basePath;
	private String bookId;//书本Id
	private String chapterId;//课程id
	private String bookName;
	
	
	private List<SavePageInfo> savePageInfos = null;
	private List<SavePageInfo> sortSavePageInfos = null;
	/**
	 * Keyed by tree position; setData looks up keys 0 to size-1 in order to rebuild the page list.
	 */
	private Map<Integer, String> treeChildren = null;
	private List<TreeSource> treeSources = null;
	private MapPass mapPass = null;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the display awake for as long as this activity's window is shown.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookplay);
		dbUtils = DbUtils.create(this);
		// Must run before initView, because initView starts the loader thread, which sends its
		// result through this handler.
		initHandler();
		initView();
	}
	
	
	private void initView() {
		// Closed by the handler once setData finishes, or by either failure runnable in getData.
		UIUtils.showLoadingDialog(this, null, "努力加载中...", false);
		Intent intent = getIntent();
		chapterId = intent.getStringExtra("chapterId");
		bookId = intent.getStringExtra("bookId");
		bookName = intent.getStringExtra("bookName");
		
		chapter = new Chapter();
		chapter.setBookId(bookId);
		chapter.setChapterId(chapterId);
		chapter.setChapterType("jgc");
		pager= (ViewPager) findViewById(R.id.pager);
		mCurrent = (TextView) findViewById(R.id.book_play_current_index);
		book_play_title_bar_txt = (TextView) findViewById(R.id.book_play_title_bar_txt);
		book_play_title_bar_txt.setText(bookName);
		// The bookId, chapterId and type are set above so the helper has all three when it builds
		// the path.
		courseLessonTargetPath = ChapterHelper.getHelper().getCourseLessonTargetPath(chapter);
		
		getData();
	}

	
	/*
	 * 创建handler
	 * */
	private void initHandler() {
		// Created on the main thread in onCreate, so it is bound to the main looper and message 0
		// runs setData on the UI thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					setData();
					UIUtils.closeLoadingDialog();
					break;
					default:
						break;
				}
				super.handleMessage(msg);
			};
		};
	}
	
	/*
	 * 获取数据
	 * */
	@SuppressLint("SdCardPath")
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//获取指定的文件对象
					final File file=new File(courseLessonTargetPath);
					// A missing file is reported here and nothing more is read.
					if (!file.exists()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(BookPlayActivity.this, "文件不存在", Toast.LENGTH_LONG).show();
								UIUtils.closeLoadingDialog();
							}
						});
						return;
					}
					ParseUtils parseUtils = new ParseUtils();
					FileInputStream fis = new FileInputStream(file);
					FileChannel fc = fis.getChannel();//获取通道文件流
		            // A single read of at most 64 KB; the index text must fit in it.
		            ByteBuffer bf = ByteBuffer.allocate(1024*64);
		            fc.read(bf); //通过通道把文件开头读入缓存区
		            // The whole backing array is decoded, so any bytes left unfilled by a short
		            // file are zeros at the end of the string.
		            String indexStr = new String(bf.array());
		            Index index = parseUtils.parseIndex(indexStr);
		            int size = index.getFiles().size();
		            
		            
		            // Assumes the path ends in a four-character extension such as ".jgc".
		            basePath = courseLessonTargetPath.substring(0, courseLessonTargetPath.length()-4);
		            
		            // The trailing separator stops a sibling such as "/a/b/c2" from passing the
		            // prefix check meant for "/a/b/c".
		            String baseDir = new File(basePath).getCanonicalPath() + File.separator;
		            for(int i=0;i<size;i++){
		            	IndexFile node = index.getFiles().get(i);
		            	String target = new File(basePath, node.getName()).getCanonicalPath();
		            	// Each entry name must resolve inside baseDir after "../" and links are
		            	// resolved. Otherwise the streams are closed and the catch below reports the
		            	// IOException.
		            	if (!target.startsWith(baseDir)) {
		            		fc.close();
		            		fis.close();
		            		throw new IOException("Invalid entry name: " + node.getName());
		            	}
		            	// Entries are handled in index order, and each call gets the same channel,
		            	// whose position starts just after the bytes read above.
		            	FileUtils.releaseFile(basePath, node.getName(), node.getLength(), fc);
		            }
		            
		            bf.clear();
		            fc.close();
		            fis.close();
		            
		            savePageInfos = parseUtils.parseContent(basePath);
		            
		            // When this is null, treeChildren stays null and setData builds no adapter.
		            Map<String,Object> treeParent = parseUtils.parseTreeSource(basePath);
		            if (treeParent!=null) {
		            	treeSources = (List<TreeSource>) treeParent.get("treeList");
		            	treeChildren = (Map<Integer, String>) treeParent.get("treeChildren");
		            	Map<String,Integer> sortMap = (Map<String, Integer>) treeParent.get("sortMap");
		            	mapPass = new MapPass();
		            	mapPass.setMap(sortMap);
					}
		            
		            // Sent only after every field that setData reads has been filled in on this
		            // thread.
		            handler.sendEmptyMessage(0);
		            
		            
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BookPlayActivity.this, "课件读取失败", Toast.LENGTH_LONG).show();
							UIUtils.closeLoadingDialog();
						}
					});
				}
			}
		}).start();
		
	}
	
	
	/*
	 * 设置数据
	 * */
	private void setData(){
		if(treeChildren!=null&&treeChildren.size()>0){
			
			//按第一页的尺寸计算缩放比例
			     SavePageInfo savePageInfo = savePageInfos.get(0);
			        
			   DisplayMetrics dm = getResources().getDisplayMetrics();
			         int screenWidth = dm.widthPixels;
			         int screenHeight = dm.heightPixels;
			        
			         // Casting to int drops any fractional part before the division.
			         double width = (int) savePageInfo.getWidth();
			         double heigth = (int) savePageInfo.getHeight();
			        
			         double widthScale = screenWidth/width;
			         double heightScale = screenHeight/heigth;
			        
			         // The smaller scale makes the page fit both ways. For example, a 1080x1920
			         // screen and an 800x600 page give 1.35 against 3.2, so the width scale wins
			         // and the pager is 1080x810.
			         if(widthScale<heightScale){
			        	 MyApplication.getInstance().setBookScale(widthScale);
			        	 pager.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int)(heigth*widthScale)));
			         }else{
			        	 MyApplication.getInstance().setBookScale(heightScale);
			        	 pager.setLayoutParams(new LinearLayout.LayoutParams((int)(width*heightScale), screenHeight));
			         }
			         
			         if (sortSavePageInfos==null) {
			        	 sortSavePageInfos = new ArrayList<SavePageInfo>();
					}
			         
			         
			         int size = treeChildren.size();
			         System.out.println(size);
			         // For each tree position, does a linear search for the first page with the
			         // same id; ids with no page are skipped, so the list can be shorter than the
			         // tree.
			         for(int i=0;i<size;i++){
			        	 String id = treeChildren.get(i);
			        	 int length = savePageInfos.size();
			        	 for(int j=0;j<length;j++){
			        		 String saveId = savePageInfos.get(j).getPageId();
			        		 if (id.equals(saveId)) {
								sortSavePageInfos.add(savePageInfos.get(j));
								break;
							}
			        	 }
			         }
			         
			        
			         /*
			          * 为了使播放的顺序正确我们这里需要根据目录的顺序重新构建list
			          * */
			         if (mAdapter==null) {
			        	 System.out.println("sortSavePageInfos: "+sortSavePageInfos.size());
						mAdapter = new BookPlayFragmentAdapter(getSupportFragmentManager(),this,
			        			 sortSavePageInfos,mapPass,chapter,treeSources);
					}
			        	 mAdapter.setViewPager(pager);
			        	 pager.setAdapter(mAdapter);
			        	 // Fetches the fragment for position 0 so its menu can be set and its
			        	 // sound started right away, since onPageSelected is not called for the
			        	 // first page.
			        	 BookPlayFragment playFragment = (BookPlayFragment)mAdapter.instantiateItem(pager,0);
			        	 playFragment.setMenuData(treeSources);
			        	 playFragment.startSound(basePath+"/");
			        	 mCurrent.setText("1/" + sortSavePageInfos.size());
			         }
			         // Set even when no adapter was built above.
			         pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			        	 
							@Override
							public void onPageSelected(int position) {
								// Shows the position counting from 1, for example position 0 of 12
								// pages shows "1/12".
								mCurrent.setText(position + 1 + "/" +sortSavePageInfos.size());
								// Stops the previous page's sound before the new fragment starts
								// its own.
								stopService(new Intent(BookPlayActivity.this,MusicService.class));
								
								BookPlayFragment playFragment = (BookPlayFragment) mAdapter.instantiateItem(pager,position);
								playFragment.startSound(basePath+"/");
							}
							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}
							@Override
							public void onPageScrollStateChanged(int arg0) {
							}
			        	});
			
	}
	
	/*
	 * 返回按钮
	 * */
	public void BookPlayBackOnclick(View view){
		finish();
	}

	
	
	public ViewPager getPager() {
		return pager;
	}

	public void setPager(ViewPager pager) {
		this.pager = pager;
	}


	/**
	 * Needs setData to have built mAdapter; the adapter maps the page id to a pager index.
	 */
	public void setCurrentPageId(String pageId) {
		pager.setCurrentItem(mAdapter.getIndexById(pageId));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent();
		// Status 0 is sent on pause and 2 on resume; MusicService decides what each value means.
		intent.putExtra("status", 0);
		intent.setClass(this,MusicService.class);
		this.startService(intent);
	}


	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent();
		intent.setClass(this,MusicService.class);
		intent.putExtra("status", 2);
		this.startService(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, not only when the activity is finishing, passing the database
		// helper, chapter and course path.
		ChapterEncryptUtils.parseSaveSql(dbUtils, chapter, chapterEncrypt, courseLessonTargetPath);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the dialog in case loading is still running, stops any sound and clears the
		// shared bitmap memory cache.
		UIUtils.closeLoadingDialog();
		stopService(new Intent(BookPlayActivity.this, MusicService.class));
		MyApplication.getInstance().getBitmapUtils().clearMemoryCache();
		super.onDestroy();
	}
}
