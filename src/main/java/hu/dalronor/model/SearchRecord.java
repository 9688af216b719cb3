/*
 * Holds a saved search: its date, display name, search id and push-notification flag, with url,
 * searchObject, id and dbSynch set after construction. Two records are equal when both name and
 * search id match.
 */
package hu.dalronor.model;

public class SearchRecord {

    private String date;
    private String name;
    private String searchId;
    private String url;
    private String searchObject;
    private int isPushnotif;
    /**
     * user, synch, synchDate and deleted have getters, but nothing in this class assigns them, so
     * they keep null or 0.
     */
    private String user;
    private int synch;
    private String synchDate;
    private String deleted;
    private int id;

    private boolean dbSynch = false;

    /**
     * Without a flag argument, push notifications default to 0.
     */
    public SearchRecord(String date,String name,String searchId) {
        this.date = date;
        this.name = name;
        this.searchId = searchId;
        this.isPushnotif = 0;
    }

    public SearchRecord(String date,String name,String searchId,int isPushnotif) {
        this.date = date;
        this.name = name;
        this.searchId = searchId;
        this.isPushnotif = isPushnotif;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getSearchId() {
        return searchId;
    }

    public int getIsPushnotif() {
        return isPushnotif;
    }

    public String getUser() {
        return user;
    }

    public int getSynch() {
        return synch;
    }

    public String getSynchDate() {
        return synchDate;
    }

    public String getDeleted() {
        return deleted;
    }

    public boolean isDbSynch() {
        return dbSynch;
    }

    public void setDbSynch(boolean dbSynch) {
        this.dbSynch = dbSynch;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSearchObject() {
        return searchObject;
    }

    public void setSearchObject(String searchObject) {
        this.searchObject = searchObject;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(this == o){
            result = true;
        }
        else {
            if (o instanceof SearchRecord) {
                SearchRecord other = (SearchRecord) o;
                // Calls equals on this record's own name and search id, so these must be non-null;
                // the other record's values may be null.
                result = name.equals(other.getName()) && getSearchId().equals(other.getSearchId());
            }
        }
        return result;
    }


}
