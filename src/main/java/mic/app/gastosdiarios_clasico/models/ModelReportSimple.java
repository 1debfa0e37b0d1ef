/*
 * Report row that holds a single signed amount with its concept, label, date and optional detail,
 * account and ISO code, or an ad placeholder carrying an AdView. getIndex returns the field named
 * by indexColumn, which starts as concept for data rows.
 */
package mic.app.gastosdiarios_clasico.models;

import com.google.android.gms.ads.AdView;

public class ModelReportSimple
{
    private final boolean isAd;
    private AdView adView;
    private String label, date, indexColumn, concept, sign, detail, account, isoCode;
    private double amount;



    public ModelReportSimple(String concept, String label, String date, String sign, double amount)
    {
        this.label = label;
        this.date = date;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        // The short constructor makes detail empty rather than null, while account and isoCode
        // stay null.
        this.detail = "";
        this.indexColumn = "concept";
        isAd = false;
    }

    public ModelReportSimple(AdView adView, String index)
    {
        isAd = true;
        this.adView = adView;
        // Ad rows keep their index text in date and leave indexColumn empty, so getIndex falls
        // back to concept, which is null here.
        this.date = index;
        indexColumn = "";
    }

    public ModelReportSimple(String concept, String label, String date, String sign, double amount,
                             String detail, String wallet, String isoCode)
    {
        this.label = label;
        this.date = date;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        this.detail = detail;
        // The wallet argument is what getAccount returns.
        this.account = wallet;
        this.isoCode = isoCode;
        this.indexColumn = "concept";
        isAd = false;
    }



    public String getAccount()
    {
        return account;
    }

    public AdView getAdView()
    {
        return adView;
    }

    public double getAmount()
    {
        return amount;
    }

    public String getConcept()
    {
        return concept;
    }

    public String getDate()
    {
        return date;
    }

    public String getDetail()
    {
        return detail;
    }

    public String getIndex()
    {
        // Recognises concept, label and date, and falls back to concept for any other key; after
        // setIndex("date"), for example, getIndex returns date.
        return (indexColumn.equals("concept")) ? concept : (indexColumn.equals("label")) ? label
                : (indexColumn.equals("date")) ? date : concept;
    }

    public String getIsoCode()
    {
        return isoCode;
    }

    public String getLabel()
    {
        return label;
    }

    public String getSign()
    {
        return sign;
    }

    public boolean isAd()
    {
        return isAd;
    }



    public void setAmount(double amount)
    {
        this.amount = amount;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    public void setIndex(String index)
    {
        // Takes a column key as read by getIndex, not the index value itself.
        this.indexColumn = index;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }
}
