/*
 * A collection of unrelated helpers used across the app. It covers date parsing and formatting,
 * CustomDialog-based alert and confirm dialogs, string and list conversions, validation checks,
 * animated expand and collapse of views, filling the sector adapter, and a URL shortener call over
 * HTTP. Nearly all methods are static and stateless; the only shared state is the two static date
 * formatters, the ASCII encoder, and the lazily created instance through which the few instance
 * methods are reached.
 */
package hu.dalronor.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.Gson;

import hu.dalronor.model.JSONToBitly;
import hu.dalronor.model.JSONToMainSectors;
import hu.dalronor.model.JSONToSectors;
import hu.dalronor.model.WorkSpaceChild;
import hu.dalronor.model.WorkSpaceGroup;
import hu.dalronor.ui.fragments.ProfessionFragmentActivity;
import hu.dalronor.widget.CustomDialog;
import hu.dalronor.widget.ExpandableListAdapter;
import hu.bririlio.profession.activity.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	private static Utils instance = null;
	/**
	 * Full timestamp format used by toDate, toDateString and toShortDate.
	 */
	private static SimpleDateFormat dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	/**
	 * Short display form: abbreviated month name in the default locale, the day of month as two
	 * digits, then a dot.
	 */
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd."); 
	/**
	 * Used by isPureAscii to test whether a string encodes in US-ASCII.
	 */
	private static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
	
	/**
	 * Null and "" give null. Any other input must match the yyyy-MM-dd HH:mm:ss pattern, or a
	 * ParseException is thrown.
	 */
	public static String toShortDate(String string) throws ParseException {
        // The string is parsed with the full timestamp format and then reformatted with the short
        // one.
        return isEmpty(string)?null:dateFormatter.format(toDate(string));
	}         	
	/**
	 * A click listener that does nothing, used as the cancel action so that the button only closes
	 * the dialog.
	 */
	public static final View.OnClickListener emptyListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {}
	};

	public static Utils getInstance()
	{
		if( instance == null )
		{
			instance = new Utils();
		}
		return instance;
	}

	public void initializeHeader(final Activity activity, String titleText,
			View.OnClickListener refreshClickListener) {
		activity.setTitle(titleText);
	}

    public static void showAlertDialog(Activity activity, String title, String mess) {
    	showAlertDialog(activity, title, mess, null);
    }

    /**
     * The OK button dismisses the dialog before passing the click on. If a listener is given,
     * cancelling with back or an outside touch calls it too, but with a null View, so the listener
     * must accept null.
     */
    public static void showAlertDialog(final Activity activity, String title, String mess, final View.OnClickListener listener) {
    	final CustomDialog dialog = new CustomDialog(activity);
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.setCancelable(true);

    	dialog.setIcon(R.drawable.ic_dialog_icon_alert);

    	dialog.setTitle(title);
    	dialog.setMessage(mess);

    	dialog.addButton(activity.getString(android.R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) listener.onClick(v);
			}
		}, 50);

    	if (listener != null) {
    		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onClick(null);					
				}});
    	}
    	dialog.build();
    	dialog.show();
    }

	/**
	 * Confirm dialog whose left button is OK, running the listener, and whose right button is
	 * Cancel, which only dismisses.
	 */
	public static void showConfirmOkCancelDialog(Activity activity, String title, String message, final View.OnClickListener listener) {
		showConfirmDialog(activity, title, message, 
				activity.getString(android.R.string.ok), listener, 
				activity.getString(android.R.string.cancel), emptyListener);
    }

	/**
	 * Each button dismisses the dialog first and then calls its own listener, if there is one.
	 * Unlike showAlertDialog, this method does not change the cancelable settings.
	 */
	public static void showConfirmDialog(final Activity activity, String title, String message, 
			String leftCommand, final View.OnClickListener leftCommandListener, 
			String rightCommand, final View.OnClickListener rightCommandListener) {
    	final CustomDialog dialog = new CustomDialog(activity);

    	dialog.setIcon(com.box.androidlib.R.drawable.ic_menu);

    	dialog.setTitle(title);
    	dialog.setMessage(message);
    	
    	dialog.addButton(leftCommand, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (leftCommandListener != null) leftCommandListener.onClick(v);
			}
		}, 30);

    	dialog.addButton(rightCommand, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (rightCommandListener != null) rightCommandListener.onClick(v);
			}
		}, 30);

    	dialog.build();
    	dialog.show();
    }	
	
/**
 * Sends the long URL to the shortening service, reads the whole response body into one string, and
 * parses it into JSONToBitly. The stream is closed and the connection manager shut down in the
 * finally block. Any exception, including a response with no data object, returns the original
 * URL.
 */
public String getShortUrl(String url){
	 String tempUrl = "http://api.bit.ly/v3/shorten?login=YOUR_BITLY_LOGIN&apiKey=YOUR_BITLY_API_KEY&longUrl="+url+"&format=json";
	    
	    try{
	    
			// create request
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(tempUrl);
			// Execute HTTP Get Request
			HttpResponse response = httpclient.execute(httpget);
				
			InputStream in = response.getEntity().getContent(); //Get the data in the entity
			BufferedReader reader = new BufferedReader(new InputStreamReader(in)); 
	        StringBuilder str = new StringBuilder();
			
	        String line = null;
	        try {
	            while((line = reader.readLine()) != null)
	            {
	                str.append(line);
	            }
	        } finally {
	            in.close();
	            httpclient.getConnectionManager().shutdown();
	        }
	        
	          Gson gson = new Gson();
			  JSONToBitly m = gson.fromJson(str.toString(), JSONToBitly.class);

			  return m.data.url;

		}catch (Exception e){
			return url;
		}
	}

	public void openMainPage(Activity callerActivity){
		PreferenceManager.getDefaultSharedPreferences(callerActivity.getApplicationContext());
	}
	   
	/**
	 * Returns the string values of the named JSON array in order. A missing name or a value that
	 * is not an array throws, which is swallowed, so an empty list comes back.
	 */
	public ArrayList<String> getStringListFromJson(JSONObject data,String name){
    	ArrayList<String> list = new ArrayList<String>();

    	try{
    		JSONArray values=data.getJSONArray(name);
    		for (int i = 0; i < values.length(); i++) {
    			list.add(values.getString(i));
    		}
    	}catch (Exception e) {
		}
		return list;
    }
 
    /**
     * Produces year, dot, month name and day with a trailing dot. getYear counts years from 1900,
     * so 1900 is added, and getMonth runs from 0 to 11, matching the twelve entries.
     */
    public String getDateMonthName(Date d)
    {
        String[] months = new String[]{ "janu\u00c4\u201a\u00cb\u2021r", "febru\u00c4\u201a\u00cb\u2021r",
                "m\u00c4\u201a\u00cb\u2021rcius", "\u00c4\u201a\u00cb\u2021prilis", "m\u00c4\u201a\u00cb\u2021jus",
                "j\u00c4\u201a\u0139\u017anius", "j\u00c4\u201a\u0139\u017alius", "augusztus", "szeptember",
                "okt\u00c4\u201a\u0139\u201aber", "november", "december" };
        String day = d.getDate() + ".";
        return (1900 + d.getYear()) + ". " + months[d.getMonth()] + " " + day;
    }

    /**
     * For example, Sunday gives (0+6)%7 = 6, the last entry, and Monday gives (1+6)%7 = 0, the
     * first.
     */
    public String getDateDayName(Date d)
    {
    	String[]VERBOSE_DAYS = new String[]{"H\u00c4\u201a\u00c2\u00a9tf\u00c4\u0105\u00e2\u20ac\ufffd", "Kedd", "Szerda",
                "Cs\u00c4\u201a\u00c4\u02ddt\u00c4\u201a\u00c2\u00b6rt\u00c4\u201a\u00c2\u00b6k",
                "P\u00c4\u201a\u00c2\u00a9ntek", "Szombat", "Vas\u00c4\u201a\u00cb\u2021rnap"};
        // getDay is 0 for Sunday, and the names start with Monday.
        return VERBOSE_DAYS[(d.getDay() + 6) % 7];
    }

    /**
     * The result is truncated to an int; for example, 10 dp at density 1.5 gives 15 px.
     */
    public int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return (int) 
        	TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }   

    /**
     * Elapsed milliseconds divided by 1000; for example, 1500 ms gives "1.5s".
     */
    public static String elapsedTime(long baseTime) {   	  
    	double elapsedSec = (double)(System.currentTimeMillis() - baseTime) / 1000;
    	return String.valueOf(elapsedSec) + "s";
    }
    
    /**
     * After this, the activity's intent no longer carries these seven search filter extras.
     */
    public static void cleanSearchExtra(Activity sourceActivity){
    	sourceActivity.getIntent().removeExtra("type");
    	sourceActivity.getIntent().removeExtra("sector");
    	sourceActivity.getIntent().removeExtra("region");
    	sourceActivity.getIntent().removeExtra("qualifications");
    	sourceActivity.getIntent().removeExtra("languages");
    	sourceActivity.getIntent().removeExtra("keywords");
    	sourceActivity.getIntent().removeExtra("positionlevels");

    }

	/**
	 * Does nothing unless the parent is a ProfessionFragmentActivity.
	 */
	public static void switchFragment(Activity parent, Fragment fragment) {
		if (parent != null && parent instanceof ProfessionFragmentActivity){
			ProfessionFragmentActivity fca = (ProfessionFragmentActivity) parent;
			fca.switchContent(fragment);
		} 
	}
    
	/**
	 * Converts to String first, so str must not be null.
	 */
	public static boolean isEmpty(CharSequence str) {
		return !isNotEmpty(str.toString());
	}			

	public static boolean isEmpty(String str) {
		return !isNotEmpty(str);
	}
	
	/**
	 * Only null and "" count as empty; a string of spaces does not.
	 */
	public static boolean isNotEmpty(String str) {
        return !(str == null || "".equals(str));
    }
	
	/**
	 * A null list or one with no elements gives false.
	 */
	public static boolean isNotEmpty(ArrayList<?> list) {
        return !(list == null || list.size()<=0);
	}
	
	/**
	 * Removes the first and last characters, so "[1,2]" becomes "1,2". The input needs at least
	 * two characters, or substring throws.
	 */
	public static String removeJsonArray(String string) {
		return string.substring(1, string.length()-1);
	}		

	/**
	 * A newline is added only before the second and later entries, so the buffer never starts with
	 * a newline.
	 */
	public static void addErrorText(StringBuffer errorOut, String text) {
		errorOut.append(errorOut.length() > 0 ? "\n" : "").append(text);			
	}		

	public static boolean isValidEmailAddress(String field) {
		return Pattern.matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$", field);		
	}	
	
	public static boolean isPureAscii(String v) {
	    return asciiEncoder.canEncode(v);
	}

	/**
	 * Measures the view's full height, starts it at 0 and visible, and then grows the height in
	 * step with the animation. On the last frame the height becomes WRAP_CONTENT, so the view can
	 * still resize afterwards. The duration is the height in dp taken as milliseconds; for
	 * example, 300 px at density 2 lasts 150 ms.
	 */
	public static void expand(final View v) {
		v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targtetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Expansion speed of 1dp/ms
		a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	/**
	 * Starts from the last measured height and shrinks it linearly. On the final frame the view is
	 * set to GONE instead of being given height 0. The duration follows the same
	 * dp-per-millisecond rule as expand.
	 */
	public static void collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Collapse speed of 1dp/ms
		a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	/**
	 * The order of the arguments does not matter. The earlier time is stepped forward one day at a
	 * time until it is no longer before the later one, so a part day counts as a whole day: 10:00
	 * to 09:00 on the next day gives 1, and equal times give 0.
	 */
	public static long dateDiff(Date date1, Date date2) {
	    // Create 2 calendars
	    Calendar cal1 = GregorianCalendar.getInstance();
	    Calendar cal2 = GregorianCalendar.getInstance();
	    cal1.setTime(date1.after(date2) ? date2 : date1);
	    cal2.setTime(date1.after(date2) ? date1 : date2);
	    long daysBetween = 0L;

	    while (cal1.before(cal2)) {
	        cal1.add(Calendar.DAY_OF_MONTH, 1);
	        daysBetween++;
	    } 
	    return(daysBetween);
	}
	
	/**
	 * Width and height come from the current display metrics, in pixels.
	 */
	public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;       
	}  
	public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static void initTabsAppearance(TabWidget tabActivity, Resources r) {
	}

	/**
	 * Inflates the tab layout without a parent and puts the title in its text view.
	 */
	public static View createTabView(Context context, String t1) {
	    View tabView = LayoutInflater.from(context).inflate(R.layout.tab, null);
	    TextView tv = (TextView) tabView.findViewById(R.id.text);
	    tv.setText(t1);
	    return tabView;
	}
	
	/**
	 * Adds one group for each main sector, then one child for each entry in the map of group id to
	 * (child id to name), and finally notifies the adapter once. advert_count, the group ids and
	 * the child ids must be numeric strings, because Integer.valueOf parses them.
	 */
	public static void setExpandableListAdapter(JSONToMainSectors sectors, JSONToSectors children, ExpandableListAdapter adapter,ArrayList<String> selectedIds) {
	
	for(int i=0;i<sectors.result.size();i++){
		int currID=sectors.result.get(i).id;
		
 		// A group counts as selected when selectedIds contains "group" followed by its id, for
 		// example "group5". Children are matched by their bare id.
 		WorkSpaceGroup gr=new WorkSpaceGroup(currID,sectors.result.get(i).name,Integer.valueOf(sectors.result.get(i).advert_count),(selectedIds.indexOf("group"+currID)>-1));
 		adapter.addGroup(gr);
 	}

	for (Iterator iterator = children.result.keySet().iterator(); iterator.hasNext();) {
		String id = iterator.next().toString();
		LinkedHashMap<String, String> val = children.result.get(id);

		for (Iterator iterator2 = val.keySet().iterator(); iterator2.hasNext();) {
			String name = iterator2.next().toString();
			String value;
			
			// an empty child id gets a random placeholder id
			if(name==null||name.equals("")){ name="1000"+(new Random().nextInt(1000000)); value="xxx";}
			else { value=val.get(name).toString(); }
			
			 	// For a placeholder id, the random part is at most 999999, so the id is at most
			 	// 1000999999, which still fits in an int.
			 	adapter.addItem(new WorkSpaceChild(Integer.valueOf(name),Integer.valueOf(id), value,(selectedIds.indexOf(name)>-1)));
		}
		
	}
	 adapter.notifyDataSetChanged();
	}
	
	/**
	    * Check if there is any application that support the mailto scheme.
	    * 
	    * @param context
	    * @return true if there is at least one application on the device that 
	    * supports the mailto scheme.
	    */
	public static boolean isMailClientPresent(Context context){  
		// True when at least one activity can handle ACTION_VIEW for a mailto URI.
		boolean result = false;
	    Uri uri = Uri.parse("mailto:info@mail.example");      
	    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);

	    final PackageManager packageManager = context.getPackageManager();
	    List<ResolveInfo> list =
	            packageManager.queryIntentActivities(intent, 0);
	    
	    if(list.size() == 0){
	        result = false;                
	    }else{
	        result = true;
	    }               

	    return result;      
	}	

	private static boolean itemIsSelected(final String id, ArrayList<String> alreadySelected) {
		return (-1 < alreadySelected.indexOf(id));
	}
	
	/**
	 * Each entry of sectorsNameDataArray holds an id at index 0 and a name at index 1. The title
	 * is the name of the first selected entry in that list, plus the dialog_n_result text with the
	 * count of the other selected entries. For example, three matches give the first name followed
	 * by the text formatted with 2. If no entry matches, defaultLabel is returned.
	 */
	public static String getButtonTitle(ArrayList<String[]> sectorsNameDataArray, ArrayList<String> alreadySelected, String defaultLabel,Context context) {
		String result = "";
		
		if (alreadySelected == null || alreadySelected.size()==0) {
			return defaultLabel;

		} else {
			int n = 0;
			for (int i=0; i< sectorsNameDataArray.size(); i++) {
				if ( itemIsSelected(sectorsNameDataArray.get(i)[0], alreadySelected)) {
					if (isEmpty(result)) {
						result = sectorsNameDataArray.get(i)[1];
					} else {
						n++;
					}
				}
			}
			if (isEmpty(result)) {
				result = defaultLabel;
			} else {
				result += n > 0 ? " " + String.format(context.getString(R.string.dialog_n_result), n) : "";
			}
		}
		
		return result;
	}	
	public static String toDateString(Date date) {
        return date==null?null:dateFormatter1.format(date);
	}         	

	/**
	 * Null or "" gives null; any other string that does not match the full timestamp format throws
	 * a ParseException.
	 */
	public static Date toDate(String dateString) throws ParseException {
		return isEmpty(dateString)?null:dateFormatter1.parse(dateString);
	}

	/**
	 * Copies the strings into a new JSON array in the same order.
	 */
	public static JSONArray convertParamListToJsonArray(ArrayList<String> paramList) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < paramList.size(); i++) {
			result.put(paramList.get(i));				
		}
		return result;		
	}
	
	/**
	 * For example, lpad("7", 3, '0') gives "007"; a string that is already as long as length or
	 * longer comes back unchanged.
	 */
	public static String lpad(String stringToPad, int length , char padChar) {

	    StringBuilder sb = new StringBuilder(stringToPad);
	    while (sb.length() < length) {
	        sb.insert(0, padChar);
	    }
	    return sb.toString();

	}
	
	public static String getString(ArrayList<String> areasList){
		// For example, the list [a, b] prints as "[a, b]" and comes out as "a,b". Spaces and
		// square brackets inside the elements are removed as well.
		return areasList.toString().replace("[", "").replace("]", "").replace(" ", "");
	}
	
	/**
	 * Splits on commas into a fixed-size list. Trailing empty pieces are dropped, and "" gives a
	 * list holding one empty string.
	 */
	public static List<String> getStringArray(String arrayString){
		return Arrays.asList(arrayString.split(","));
	}
	
}
