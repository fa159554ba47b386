/*
 * Stores bookmark flags in PMemS under keys built from the shu and mondai names. It turns stored
 * keys back into MondaiPos values by matching them against every mondai in Db.
 */
package obdalor.jlptv2listening.screen.question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.model.MondaiShu;
import obdalor.jlptv2listening.util.PMemS;

public class BookmarkService {
    private static final String TAG = "BookmarkService";
    private static final String KS = ",";

    public boolean checkBookmark(String mondaiShu, String mondai) {
        String key = key(mondaiShu, mondai);
        Boolean result = PMemS.get().checkBookmark(key);
        // A key with no stored flag yields null, which counts as not bookmarked.
        return result != null && result;
    }

    public void setBookmark(String mondaiShu, String mondai, boolean bookmark) {
        String key = key(mondaiShu, mondai);
        PMemS.get().setBookmark(key, bookmark);
    }

    public List<MondaiPos> getAllBookmarks() {
        ArrayList<String> keys = PMemS.get().getAllBookmarkKeys();
        // Maps each current shu and mondai key to its position; if two positions share a key, the
        // later one in the loop wins.
        HashMap<String, MondaiPos> mondaiPosMap = new HashMap<>();
        List<MondaiShu> mondaiShuList = Db.getInstance().getMondaiShuList();
        for (int i = 0; i < mondaiShuList.size(); i++) {
            List<Mondai> mondais = mondaiShuList.get(i).getMondais();
            for (int j = 0; j < mondais.size(); j++) {
                MondaiPos mondaiPos = new MondaiPos();
                mondaiPos.setMondaiShu(i);
                mondaiPos.setMondai(j);
                mondaiPosMap.put(key(mondaiShuList.get(i).getName(), mondais.get(j).getName()), mondaiPos);
            }
        }

        ArrayList<MondaiPos> items = new ArrayList<>();
        // Keeps the stored keys' order and skips any key that no current mondai produces.
        for (String k : keys) {
            MondaiPos mondaiPos = mondaiPosMap.get(k);
            if (mondaiPos == null) {
                continue;
            }
            items.add(mondaiPos);
        }
        return items;
    }

    // Keys keep only the digits of both names
    private String key(String mondaiShu, String mondai) {
        // For example, names "Set 2" and "Item 15" give the key "2,15".
        return mondaiShu.replaceAll("[^0-9]+", "") + KS + mondai.replaceAll("[^0-9]+", "");
    }
}
