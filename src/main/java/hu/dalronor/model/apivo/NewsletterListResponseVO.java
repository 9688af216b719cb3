/*
 * Models the newsletter list reply: result holds one Newsletter bean per subscription, each
 * mirroring the keys of a list entry. Beyond the sample's keys, a Newsletter also carries
 * freshness, f_ind, last_viewed, a SearchObject and a checked flag. getFrequency turns the f_ind
 * key into a readable label. It looks the key up in the newsletter parameters returned by the
 * ParametersDownloderHelper singleton, through their getFrequencyByKey.
 */
package hu.dalronor.model.apivo;

import hu.dalronor.util.ParametersDownloderHelper;
import hu.dalronor.util.Utils;

import java.util.ArrayList;

//{
//   "result":{
//      "newsletterList":[
//         {
//            "rnd_val":"<rnd_val>",
//            "e_mail":"user@mail.example",
//            "s_login_id":"1000000",
//            "adv_pattern":"q[]=13",
//            "format":"html",
//            "last_letter":"",
//            "reg_date":"2014-04-01 14:24:32",
//            "id":"711150572",
//            "newsletter_name":"test1"
//         }
//      ]
//   }
//}
public class NewsletterListResponseVO extends ResponseVO {

	public Result result;
	
	public static class Result {
		
		public ArrayList<Newsletter> newsletterList;
	}
	
	public static class Newsletter {

		private String	id;
		private String	newsletter_name;
		private String	s_login_id;
		private String	reg_date;
		private String	last_letter;
		private String	format;
		private String	e_mail;
		private String	rnd_val;
		private String	adv_pattern;
		/**
		 * Defaults to "0" when no value is set; the other string fields start as null.
		 */
		private String	freshness = "0";
		private String	f_ind;
		private String	last_viewed;
		private SearchObject search_object;
		/**
		 * Not among the sample's keys. This plain boolean starts false and changes only through
		 * setChecked.
		 */
		private boolean checked;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getNewsletter_name() {
			return newsletter_name;
		}
		public void setNewsletter_name(String newsletter_name) {
			this.newsletter_name = newsletter_name;
		}
		public String getS_login_id() {
			return s_login_id;
		}
		public void setS_login_id(String s_login_id) {
			this.s_login_id = s_login_id;
		}
		public String getReg_date() {
			return reg_date;
		}
		public void setReg_date(String reg_date) {
			this.reg_date = reg_date;
		}
		public String getLast_letter() {
			return last_letter;
		}
		public void setLast_letter(String last_letter) {
			this.last_letter = last_letter;
		}
		public String getFormat() {
			return format;
		}
		public void setFormat(String format) {
			this.format = format;
		}
		public String getE_mail() {
			return e_mail;
		}
		public void setE_mail(String e_mail) {
			this.e_mail = e_mail;
		}
		public String getRnd_val() {
			return rnd_val;
		}
		public void setRnd_val(String rnd_val) {
			this.rnd_val = rnd_val;
		}
		public String getAdv_pattern() {
			return adv_pattern;
		}
		public void setAdv_pattern(String adv_pattern) {
			this.adv_pattern = adv_pattern;
		}
		public String getFreshness() {
			return freshness;
		}
		public void setFreshness(String freshness) {
			this.freshness = freshness;
		}
		public String getF_ind() {
			return f_ind;
		}
		public void setF_ind(String f_ind) {

			this.f_ind = f_ind;
		}
		public String getLast_viewed() {
			return last_viewed;
		}
		public void setLast_viewed(String last_viewed) {
			this.last_viewed = last_viewed;
		}
		public SearchObject getSearch_object() {
			return search_object;
		}
		public void setSearch_object(SearchObject search_object) {
			this.search_object = search_object;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		/**
		 * Returns "" when f_ind is empty. Otherwise it returns the label that getFrequencyByKey
		 * finds. With f_ind "2", that lookup walks the whole frequency list without stopping and
		 * keeps the value of the last entry whose id is "2". It returns null when no entry
		 * matches.
		 */
		public String getFrequency() {
			
			String ret = "";
			
			// Skipping the lookup for an empty f_ind keeps "" as the result instead of a lookup
			// result.
			if (Utils.isNotEmpty(f_ind)) {
				ret = ParametersDownloderHelper.getInstance().getNewsletterParams().getFrequencyByKey(f_ind);
			}
			return ret;
		}
	}
	
	/**
	 * Filter criteria of a newsletter's search: kw is a single string and each other field is a
	 * list of string values. Each field stays null unless its setter is called.
	 */
	public static class SearchObject {
		
		private ArrayList<String> ms;
		private ArrayList<String> fr;
		private String kw;
		private ArrayList<String> q;
		private ArrayList<String> l;
		private ArrayList<String> lg;
		private ArrayList<String> s;
		private ArrayList<String> e;

		public ArrayList<String> getMs() {
			return ms;
		}

		public void setMs(ArrayList<String> ms) {
			this.ms = ms;
		}

		public ArrayList<String> getL() {
			return l;
		}

		public void setL(ArrayList<String> l) {
			this.l = l;
		}

		public ArrayList<String> getLg() {
			return lg;
		}

		public void setLg(ArrayList<String> lg) {
			this.lg = lg;
		}

		public String getKw() {
			return kw;
		}

		public void setKw(String kw) {
			this.kw = kw;
		}

		public ArrayList<String> getS() {
			return s;
		}

		public void setS(ArrayList<String> s) {
			this.s = s;
		}

		public ArrayList<String> getQ() {
			return q;
		}

		public void setQ(ArrayList<String> q) {
			this.q = q;
		}

		public ArrayList<String> getE() {
			return e;
		}

		public void setE(ArrayList<String> e) {
			this.e = e;
		}

		public ArrayList<String> getFr() {
			return fr;
		}

		public void setFr(ArrayList<String> fr) {
			this.fr = fr;
		}
	}
}
