/*
 * Nested JSON holders for a paged search reply. It has a success flag and a Result with page
 * number, page count, an id and a list of records. Each record carries its dates, source, links
 * and logo URLs.
 */
package hu.dalronor.model;

import java.util.List;

public class JSONToResult {

    public static class ResultRecords {
        public String id;
        public String profession_id;
        public String company;
        public String position;
        public String cities;
        public String date_from;
        public String date_to;
        public String source;
        public int no;
        public String url;
        public String logo_url;
        public String logo_url_thumb;
        public String logo_url_thumb_list;
        public String adv_type;
        public int premium = 0;
        public int accen = 0;
    }

    public static class Result {
        public String search_object;
        public String records;
        public int page;
        public int pages;
        public String searchID;
        public String url;
        public List<ResultRecords> results;

    }

    public boolean success;
    public Result result;
}
