/*
 * Form-encoded POST that sends only the token and receives a list of tag sets. Each Data entry
 * pairs a star level and an appraisal point value with a list of tag strings.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.List;

@ARequestType(type = "post", url = "https://api.service.example/v1/order/getJudageTagSet", dataType = IHttp.DataType.TYPE1_FORM)
public class RequestLabel extends ABaseAndroidRequester {
    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public List<Data> data;
    }

    /**
     * Data keeps its fields private behind getter and setter pairs, whereas the other reply types
     * here expose public fields.
     */
    public static class Data implements Serializable {
        private int appraise_point;
        private int star_level;
        private List<String> tagList;

        public int getAppraise_point() {
            return appraise_point;
        }

        public void setAppraise_point(int appraise_point) {
            this.appraise_point = appraise_point;
        }

        public int getStar_level() {
            return star_level;
        }

        public void setStar_level(int star_level) {
            this.star_level = star_level;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through it alter this entry;
         * it is null until set.
         */
        public List<String> getTagList() {
            return tagList;
        }

        public void setTagList(List<String> tagList) {
            this.tagList = tagList;
        }
    }

    @ARequestParam
    public String token = "";

}
