/*
 * JSON holder for a success flag and a list of records with id, name and advert count; toString
 * returns only the name.
 */
package hu.dalronor.model;

import java.util.List;

public class JSONToMainSectors {

	public boolean success;

    public static class MainSectorRecord {
        public int id;
        public String name;
        public String advert_count;

        @Override
        public String toString() {
            return name;
        }
    }

    public List<MainSectorRecord> result;
}
