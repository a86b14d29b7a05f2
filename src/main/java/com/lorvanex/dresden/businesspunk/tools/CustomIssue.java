/*
 * Shows one issue cover as a tappable tile and turns a tap into a selection in the hosting
 * activity plus a database-driven action. initView inflates the issue layout into this view, picks
 * the issue name from the item map, loads the cover from local storage or through the downloader,
 * and tags the inflated view with that name. A tap shows the shared progress dialog, updates the
 * activity's selected issue, then passes the tag to HandelClick. HandelClick reads the issue's
 * database row, opens an alert, the reader or a download prompt, and asks the handler to dismiss
 * the dialog. The context must be a BusinessPunkBase, since both paths cast it.
 */
package com.lorvanex.dresden.businesspunk.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.Callback;
import com.lorvanex.dresden.businesspunk.gui.PagerCallback;
import com.lorvanex.dresden.businesspunk.server.Downloader;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomIssue extends RelativeLayout {

	private Context activity_ = null;
	/**
	 * List index of this issue; HandelClick uses it to look up the issue's publicFoldersize in the
	 * activity's parsed issue list.
	 */
	int Position;
	/**
	 * Must be set before a tap, because in the online branch onClick calls it directly whenever
	 * the button panel is not visible.
	 */
	public PagerCallback callBack;
	
	boolean isLibrary = false;
	private Downloader imdDownload = new Downloader();
	/**
	 * Per-issue values keyed by name, such as issueName, issueContentFileName,
	 * issueCoverImageFileName and issueTableOfContents; set by initView and read through
	 * getIssueValue.
	 */
	HashMap<String, Object> issueItem;
	/**
	 * Dialog shown for the current tap; LoadingHandler dismisses it once HandelClick has finished.
	 */
	private ProgressDialog mDlgProgress_ = null; //The dialog window "Loading"
	/**
	 * Static so that showProgress can dismiss the dialog from any earlier call, on any instance,
	 * before it shows a new one.
	 */
	private  static ProgressDialog dlg_Progress = null;
	
	public CustomIssue(Context context) {
		super(context);
		
		activity_ = context;
		
	}
	
	public CustomIssue(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		activity_ = context;
		
	}
	public CustomIssue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity_ = context;
	}
	private Object getIssueValue(String key)
	{
		return issueItem.get(key);
		
	}
	
	/**
	 * Must be called once after construction, before the tile is shown or tapped, since it sets
	 * issueItem, Position and the click listener.
	 */
	public void initView(HashMap<String, Object> issueItem,final int position,boolean isLibrary, int isPreview, int maxWidth, int maxHeight) {
		
		this.isLibrary = isLibrary;
		
		this.issueItem = issueItem;
		Position=position;
		
		LayoutInflater inflater = (LayoutInflater) activity_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.issue_layout, null);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view.setLayoutParams(layout);
        addView(view);
        
        
        final String issueName;
		// Looked up only after addView, so the cover ImageView is found among the children of the
		// inflated layout.
		ImageView cover = (ImageView) findViewById(R.id.cover);
		
	   // 8 dp converted to pixels for the screen density and applied on all four sides.
	   int padding = (int) Utility.convertDpToPixel(8);
	   cover.setPadding(padding, padding, padding, padding);
	   
	   cover.setAdjustViewBounds(true);
	   
	   
       // Offline mode without offlinecheck takes the name from issueName, otherwise from
       // issueContentFileName; onClick makes the same choice when it updates the selection.
       if(BusinessPunkBase.isOfflineMode && !BusinessPunkBase.offlinecheck)
       {
    	    issueName = (String) this.issueItem.get("issueName");   
       }else
       {
    	   issueName = (String) getIssueValue("issueContentFileName");
       }

       // The tag carries the name to onClick, which hands it to HandelClick.
       view.setTag(issueName);
		
        if (isLibrary)
        {
        	
        		// Library covers are read from local storage; for issueName "A1" the path ends in
        		// "A1/public/iPad/LK_A1_cover_thumb_339.png".
        		String imgPath = Constants.SD_CARD_PATH+issueName+"/public/iPad/"+"LK_"+issueName+"_cover_thumb_339.png"; 
        		Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        	    BitmapDrawable drawable = new  BitmapDrawable(bitmap);     	    
        	    cover.setImageDrawable(drawable);
        	      
            	cover.setBackgroundDrawable(activity_.getResources().getDrawable(R.drawable.dropshadow));
            	
        }
        else 
        {
        	 
    		String imgUrl = (String) getIssueValue("issueCoverImageFileName");
    		// Store covers are fetched from the URL in issueCoverImageFileName and placed in the
    		// cover view by the downloader.
    		imdDownload.storeImagesInSdCard(imgUrl, cover,activity_,false,null); 

        }	
			
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{Log.e("test", "test");
				
 				// Shown before any branch runs; every path through HandelClick ends by sending an
 				// empty message to LoadingHandler, which dismisses it.
 				mDlgProgress_ = showProgress(activity_); 
 				 if(BusinessPunkBase.isOfflineMode && !BusinessPunkBase.offlinecheck)
  		     	 {  
 					((BusinessPunkBase)activity_).updateSelectedIssue(issueName,null,position," "); 
  		     	 }
 				else
 				{
					// Either way the panel and the arrow end up gone; callBack runs only when the
					// panel was not visible at the time of the tap.
					int visibility= v.findViewById(R.id.button_panel).getVisibility();
					((BusinessPunkBase)activity_).updateSelectedIssue((String)getIssueValue("issueContentFileName"), (ArrayList) getIssueValue("issueTableOfContents"),position,(String) getIssueValue("issueName"));
 	 				Log.e("IssueNameText", BusinessPunkBase.IssueNameText);
 	 				 
 	 				if(visibility==View.VISIBLE){
 	 					v.findViewById(R.id.button_panel).setVisibility(View.GONE);
 	 					v.findViewById(R.id.arrow).setVisibility(View.GONE);
 	 				}
 	 				else {
 	 					 callBack.callbackCall(v);
 	 					 v.findViewById(R.id.button_panel).setVisibility(View.GONE);
 	 					 v.findViewById(R.id.arrow).setVisibility(View.GONE);
 	 				} 
 				}
 				
 				HandelClick((String)v.getTag());
			}
		});
	}
	
	 /**
	  * Built with no looper argument, so it handles messages on the thread that created this view.
	  */
	 private Handler LoadingHandler = new self_handler();
	/**
	 * Handler that dismisses the loading dialog
	 */
	private class self_handler extends Handler 
	{

		/*
		 * (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		public void handleMessage(Message msg) 
		{ 
			
            mDlgProgress_.dismiss();

		 } 
	}
	
         @SuppressWarnings("unused")
	 void HandelClick(String IssueName)
         {

    	        // A row whose column 3 is 1 gives a plain alert; otherwise column 2 equal to 1
    	        // opens the reader on the public part; any other row, or no row, leads to the
    	        // offline notice or the download prompt. getCount is checked before each getInt
    	        // because moveToNext on an empty cursor leaves no row to read.
    	        Cursor issue = ((BusinessPunkBase)activity_).getIssueInfoFormDB(IssueName); 
    			issue.moveToNext();
    			Utility Util = new Utility();
    			Log.e("count", String.valueOf(issue.getCount()));
    			if((issue.getCount()!= 0 && issue.getInt(3)==1) ){
    				Util.alertboxOk(activity_,"","");
    			
    				
    			} else if (issue.getCount()!= 0 && issue.getInt(2)==1)
    			{
    				Log.e("open reader and issue preview", "open reader and issue preview");
    				((BusinessPunkBase)activity_).pdfView("public");
    				
    			} else {
    			Log.e("download preview if available", "download preview if available");
    			// Offline with offlinecheck set: show the no-connection alert, then release the
    			// cursor and dismiss the dialog here, because the return skips the cleanup at the
    			// end.
    			if(BusinessPunkBase.isOfflineMode && BusinessPunkBase.offlinecheck)
    			{
    				Util.alertboxOkWithNoFunctionlity(activity_,"Offline Modus",getResources().getString(R.string.no_internet_connection));
    				((BusinessPunkBase)activity_).stopManagingCursor(issue);
    				issue.close();
    				LoadingHandler.sendEmptyMessage(0);
        			return;
    			}
    			String selectedIssueSize = (String)((BusinessPunkBase)activity_).getIssueValue(((BusinessPunkBase)activity_).parser.getIssueList(), "publicFoldersize",Position);
    			// The size replaces each "%@" in preview_popup, e.g. "Load %@?" with "12 MB" gives
    			// "Load 12 MB?".
    			String upadateString= getResources().getString(R.string.preview_popup).replace("%@", selectedIssueSize);
    			Util.alertboxYesNo(activity_,"",upadateString);
    			
    			// downloadPublicIssue runs only when Utility invokes this callback for the yes/no
    			// alert.
    			Util.callBack = new Callback() {
    				
    				@Override
    				public void callbackCall() {
    							((BusinessPunkBase)activity_).downloadPublicIssue();
    				}
    			};
    			
    				}
    			((BusinessPunkBase)activity_).stopManagingCursor(issue);
    			// Every path except the early return ends here, closing the cursor and dismissing
    			// the dialog from the tap.
    			issue.close();
    			LoadingHandler.sendEmptyMessage(0);
        	    
         }
         /**
          * Dismisses the dialog from any earlier call, then shows an indeterminate one with no
          * title; any exception is swallowed and the field is returned as it stands.
          */
         public static ProgressDialog showProgress(Context cxt){

      		try{
      		if(dlg_Progress != null){
      			dlg_Progress.dismiss();
      		}	
      		
      		dlg_Progress = ProgressDialog.show(cxt,
      				"", "Bitte warten", true);

      		}
      		catch (Exception Ex) {
      		}		
      		return dlg_Progress;
      	}
}
