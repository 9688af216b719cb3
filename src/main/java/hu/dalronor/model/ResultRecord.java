/*
 * Holds one row of a job result list and is Serializable, so it can be passed or stored whole. The
 * type field marks the row as a banner, an advertisement or a next-page row. Only the long
 * constructor fills in the job details; the type-only constructor builds marker rows with a fixed
 * id. Text getters return a placeholder string for an empty value, and callers set the checked and
 * dbSynch flags after construction.
 */
package hu.dalronor.model;

import java.io.Serializable;

public class ResultRecord implements Serializable {

    // hirdetés típusok
    public static final int BANNER = 1;
    public static final int ADVERTISEMENT = 2;
    public static final int NEXTPAGE = 3;


    private static final long serialVersionUID = 1L;
    private int type = ADVERTISEMENT;
    private String cities;
    private String company;
    private String dateFrom;
    private String dateTo;
    private String position;
    private String resultId;
    private String url;
    private String logoUrlThumbList;
    private String logoUrlThumb;
    private String logoUrl;
    private int premium;
    private int accen;
    private String advType;
    private boolean checked = false;

    private boolean dbSynch = false;

    /**
     * Builds a marker row: every string except resultId stays null, and getResultId is the only
     * text getter that accepts null.
     */
    public ResultRecord(int type) {
        this.type = type;
        this.resultId = "0000000000";
    }

    public ResultRecord(String cities, String company, String dateFrom,
                        String dateTo, String position, String resultId, String url, String logoUrlThumbList,
                        String logoUrlThumb, String logoUrl, int premium, int accen, String advType) {
        this.cities = cities;
        this.company = company;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.position = position;
        this.resultId = resultId;
        this.url = url;
        this.logoUrlThumbList = logoUrlThumbList;
        this.logoUrlThumb = logoUrlThumb;
        this.logoUrl = logoUrl;

        this.premium = premium;
        this.accen = accen;
        // Rows built with full details are always advertisements, whatever advType holds.
        this.type = ADVERTISEMENT;
        this.advType = advType;

    }

    public String getCities() {
        // Needs a non-null cities value; an empty string comes back as the placeholder text.
        return cities.equals("") ? "Nincs adat" : cities;
    }

    public String getCompany() {
        return company.equals("") ? "Nincs adat" : company;
    }

    public String getDateFrom() {
        return dateFrom.equals("") ? "Nincs adat" : dateFrom;
    }

    public String getDateTo() {
        return dateTo.equals("") ? "Nincs adat" : dateTo;
    }

    public String getPosition() {
        return position.equals("") ? "Nincs adat" : position;
    }

    public String getResultId() {
        // Comparing from the literal side passes a null resultId through as null instead of
        // throwing.
        return ("").equals(resultId) ? "Nincs adat" : resultId;
    }

    public String getUrl() {
        return url.equals("") ? "Nincs adat" : url;
    }

    public String getLogoUrlThumbList() {
        return logoUrlThumbList;
    }

    public String getLogoUrlThumb() {
        return logoUrlThumb;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean isBanner() {
        return BANNER == this.type;
    }

    public boolean isAdvertisment() {
        return ADVERTISEMENT == this.type;
    }

    public boolean isNextPage() {
        return NEXTPAGE == this.type;
    }

    public int getPremium() {
        return premium;
    }

    public String getAdvType() {
        return advType;
    }

    public int getAccen() {
        return accen;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDbSynch() {
        return dbSynch;
    }

    public void setDbSynch(boolean dbSynch) {
        this.dbSynch = dbSynch;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(this == o){
            result = true;
        }
        else {
            if (o instanceof ResultRecord) {
                // Equality depends only on resultId, and the other side goes through getResultId,
                // so an empty id there compares as the placeholder text.
                result = resultId.equals(((ResultRecord) o).getResultId());
            }
        }
        return result;
    }

}
