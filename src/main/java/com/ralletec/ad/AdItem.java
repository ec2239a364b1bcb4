/*
 * Holds one ad's image file path, link, title and type. It builds the link to open with the user's
 * id and session appended, except for direct targets, whose link is returned as is.
 */
package com.ralletec.ad;

import com.ralletec.utils.AppManager;
import com.ralletec.utils.Logger;

public class AdItem {
		// ad types, compared against the type passed to the constructor
		public int TYPE_NONE = 0;
		public int TYPE_WEB = 1;
		public int TYPE_ACTION = 2;
		public int TYPE_DIRECT = 3;
		private String imagePath;
		private String linkUrl;
		private String title;
		private int type;
		public AdItem( String imagePath,String linkUrl,String title,int type){
			this.imagePath = imagePath;
			this.linkUrl = linkUrl;
			this.title = title;
			this.type = type;
		}
		public String getImagePath(){
			return this.imagePath;
		}
		public String getLinkUrl(){
			if(type == TYPE_DIRECT){//direct target
				return linkUrl;
			}
			
			String url;
			if(linkUrl != null && linkUrl.contains("?")){
				url = linkUrl + "&MID="+AppManager.getUserInfo().getUserId()+"&sessionId="+AppManager.getUserInfo().getSessionId();
			}else{
				url = linkUrl + "?MID="+AppManager.getUserInfo().getUserId()+"&sessionId="+AppManager.getUserInfo().getSessionId();
			}
			Logger.log("getLinkUrl type = " +type);
			
			return url;
		}
		public String getTitle(){
			return title;
		}
		public int getType(){
			return type;
		}
		
	}
