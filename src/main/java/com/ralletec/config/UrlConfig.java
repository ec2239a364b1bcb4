/*
 * Stores page, FAQ and terms URLs plus three language variants of one link, and chooses a variant
 * from the JVM default locale each time getLocalizedUrl is called.
 */
package com.ralletec.config;

import java.util.Locale;

public class UrlConfig {
    private String pageUrl;
    private String faqUrl;
    private String termsUrl;
    private String zhCnUrl = null;
    private String zhUrl = null;
    private String defaultUrl = null;

    /**
     * Chinese with region CN gets zhCnUrl, any other Chinese locale gets zhUrl, and everything
     * else gets defaultUrl; e.g. zh_TW returns zhUrl and en_US returns defaultUrl. Every branch
     * assigns, so the "" start value is never returned, but a variant that was never set comes
     * back null.
     */
    public String getLocalizedUrl(){
        String language = Locale.getDefault().getLanguage();
        String country =  Locale.getDefault().getCountry();
        String selectedUrl = "";
        if(language.equals("zh")){
            if(country.equals("CN")){
                selectedUrl = getZhCnUrl();
            }else{
                selectedUrl = getZhUrl();
            }
        }else{
            selectedUrl = getDefaultUrl();
        }
        return selectedUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }
    public String getTermsUrl() {
        return termsUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    public String getZhCnUrl() {
        return zhCnUrl;
    }

    public void setZhCnUrl(String zhCnUrl) {
        this.zhCnUrl = zhCnUrl;
    }

    public String getZhUrl() {
        return zhUrl;
    }

    public void setZhUrl(String zhUrl) {
        this.zhUrl = zhUrl;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }
}
