// Stand-in for AMap search's PoiSearch (AMap's servers can't be reached here): finds the gazetteer's
// places in the query's city whose name or street holds the keyword, one page of pageSize places,
// answered later on the main thread with rCode 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Gazetteer;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(() -> {
            List<Gazetteer.Place> found = Gazetteer.search(query.keyword, query.city);
            if (listener == null) return;
            if (found == null) {
                listener.onPoiSearched(null, Gazetteer.FAILURE);
                return;
            }
            // Pages count from 1; 0 is read as the first page too.
            int from = Math.max(query.pageNum - 1, 0) * query.pageSize;
            ArrayList<PoiItem> page = new ArrayList<>();
            for (int i = from; i < found.size() && i < from + query.pageSize; i++) page.add(new PoiItem(found.get(i)));
            listener.onPoiSearched(new PoiResult(page), Gazetteer.SUCCESS);
        });
    }

    /** A keyword, a type (any type here) and a city (name, pinyin, citycode or adcode). */
    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
