/*
 * Orders ApplicationBean items by a string sort code that is fixed when the comparator is built.
 * Each code pairs a key with a direction. The keys are display name, install date, checked flag,
 * type, music artist or album, and one of three sizes. compare tests the code against each
 * constant in turn, and any unknown code falls back to name ascending. ApplicationListActivity
 * passes either the code read from preferences or APP_NAME_ASC, so a stored value must equal one
 * of these constants to take effect.
 */
package net.calretor.trinity.launcher.appList;

import java.util.Comparator;

import net.calretor.trinity.bean.ApplicationBean;

	public class ApplicationBeanComparator implements Comparator<ApplicationBean> {
		
		/**
		 * Codes are the strings "0" through "17" and are matched with equals, so "01" or " 1" is
		 * not a match and sorts by name ascending.
		 */
		public final static String APP_NAME_ASC = "0";
		public final static String APP_NAME_DESC = "1";
		public final static String INSTALL_DATE_ASC = "2";
		public final static String INSTALL_DATE_DESC = "3";
		public final static String CHECK_ON = "4";
		public final static String CHECK_OFF = "5";
		public final static String TYPE_ASC = "6";
		public final static String TYPE_DESC = "7";
		public final static String MUSIC_ARTIST_ASC = "8";
		public final static String MUSIC_ARTIST_DESC = "9";
		
		public final static String MUSIC_ALBUM_ASC = "10";
		public final static String MUSIC_ALBUM_DESC = "11";
		
		public final static String APP_FILE_SIZE_ASC = "12";
		public final static String APP_FILE_SIZE_DESC = "13";
		public final static String CACHE_FILE_SIZE_ASC = "14";
		public final static String CACHE_FILE_SIZE_DESC = "15";
		public final static String DATA_FILE_SIZE_ASC = "16";
		public final static String DATA_FILE_SIZE_DESC = "17";
		
		/**
		 * Set once, by a constructor. It must not be null, because compare calls equals on it
		 * before any branch is chosen.
		 */
		private String sort = APP_NAME_ASC;
		
		public ApplicationBeanComparator() {}
		
		public ApplicationBeanComparator(String sort) {
			this.sort = sort;
		}
		
		/**
		 * Each DESC branch swaps the operands of its ASC branch instead of negating the result, so
		 * equal keys still return 0 in both directions.
		 */
		public int compare(ApplicationBean bean1, ApplicationBean bean2) {
			int ret=0;
			if(sort.equals(APP_NAME_ASC))
				ret = bean1.getDisplayName().compareTo(bean2.getDisplayName());
			else if(sort.equals(APP_NAME_DESC))
				ret = bean2.getDisplayName().compareTo(bean1.getDisplayName());
			else if(sort.equals(INSTALL_DATE_ASC))
				ret = bean1.getInstallDateDate().compareTo(bean2.getInstallDateDate());
			else if(sort.equals(INSTALL_DATE_DESC))
				ret = bean2.getInstallDateDate().compareTo(bean1.getInstallDateDate());
			else if(sort.equals(CHECK_ON)){
				// Boolean orders false before true, so comparing bean2 with bean1 puts checked
				// beans first.
				Boolean bean1Checked = bean1.isChecked();
				Boolean bean2Checked = bean2.isChecked();
				ret = bean2Checked.compareTo(bean1Checked);
			}else if(sort.equals(CHECK_OFF)){
				// Natural Boolean order here lists unchecked beans first.
				Boolean bean1Checked = bean1.isChecked();
				Boolean bean2Checked = bean2.isChecked();
				ret = bean1Checked.compareTo(bean2Checked);
				
			}else if(sort.equals(TYPE_ASC)){
				// Types are compared as decimal strings in character order, so type 10 sorts
				// before type 2 in ascending order.
				String type1 = Integer.toString(bean1.getType());
				String type2 = Integer.toString(bean2.getType());
				ret = type1.compareTo(type2);
				
			}else if(sort.equals(TYPE_DESC)){
				String type1 = Integer.toString(bean1.getType());
				String type2 = Integer.toString(bean2.getType());
				ret = type2.compareTo(type1);
				
			}else if(sort.equals(MUSIC_ARTIST_ASC)){
				// Artist, album and display name are joined with no separator, so beans with the
				// same artist are ordered by album and then by name.
				String artist1 = bean1.getMusic_artist()+bean1.getMusic_album()+bean1.getDisplayName();
				String artist2 = bean2.getMusic_artist()+bean2.getMusic_album()+bean2.getDisplayName();
				ret = artist1.compareTo(artist2);
				
			}else if(sort.equals(MUSIC_ARTIST_DESC)){
				String artist1 = bean1.getMusic_artist()+bean1.getMusic_album()+bean1.getDisplayName();
				String artist2 = bean2.getMusic_artist()+bean2.getMusic_album()+bean2.getDisplayName();
				ret = artist2.compareTo(artist1);
				
			}else if(sort.equals(MUSIC_ALBUM_ASC)){
				// The same joined key with album first, so beans on the same album are ordered by
				// artist and then by name.
				String artist1 = bean1.getMusic_album()+bean1.getMusic_artist()+bean1.getDisplayName();
				String artist2 = bean2.getMusic_album()+bean2.getMusic_artist()+bean2.getDisplayName();
				ret = artist1.compareTo(artist2);
				
			}else if(sort.equals(MUSIC_ALBUM_DESC)){
				String artist1 = bean1.getMusic_album()+bean1.getMusic_artist()+bean1.getDisplayName();
				String artist2 = bean2.getMusic_album()+bean2.getMusic_artist()+bean2.getDisplayName();
				ret = artist2.compareTo(artist1);
				
			}else if(sort.equals(APP_FILE_SIZE_ASC)){
				// Sizes compare numerically, for example 2048 before 10240 when ascending.
				Long size1 = bean1.getAppTotalSize();
				Long size2 = bean2.getAppTotalSize();
				ret = size1.compareTo(size2);
				
			}else if(sort.equals(APP_FILE_SIZE_DESC)){
				Long size1 = bean1.getAppTotalSize();
				Long size2 = bean2.getAppTotalSize();
				ret = size2.compareTo(size1);
				
			}else if(sort.equals(CACHE_FILE_SIZE_ASC)){
				Long size1 = bean1.getCacheSize();
				Long size2 = bean2.getCacheSize();
				ret = size1.compareTo(size2);
				
			}else if(sort.equals(CACHE_FILE_SIZE_DESC)){
				Long size1 = bean1.getCacheSize();
				Long size2 = bean2.getCacheSize();
				ret = size2.compareTo(size1);
				
			}else if(sort.equals(DATA_FILE_SIZE_ASC)){
				Long size1 = bean1.getDataSize();
				Long size2 = bean2.getDataSize();
				ret = size1.compareTo(size2);
				
			}else if(sort.equals(DATA_FILE_SIZE_DESC)){
				Long size1 = bean1.getDataSize();
				Long size2 = bean2.getDataSize();
				ret = size2.compareTo(size1);
				
			}else
				ret = bean1.getDisplayName().compareTo(bean2.getDisplayName());
			
			return ret;
		}
	}
