/*
 * Holds one lazily built instance that forwards report calls to a delegate created on first use.
 * The first a method maps the request type through ReportRequestMapper to a DataReportRequest and
 * maps the delegate's answer back to a ReportRequestBuilder; the second passes its string straight
 * through.
 */
package app.security.report;

import android.content.Context;

import com.alipay.security.mobile.module.http.u56c2;
import com.alipay.security.mobile.module.http.v2.a;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import org.json.JSONException;

import reportmodel.ReportRequestBuilder;
import reportmodel.ReportRequestMapper;
import reportmodel.ReportRequestTypes;

public class SecurityReportClient implements a {

    public static a instance;
    public static com.alipay.security.mobile.module.http.a delegate;

    public static a getInstance(Context context, String s) {
        if (context == null) {
            return null;
        }
        // Only the first call with a non-null context creates delegate and instance; later calls
        // ignore their context and s.
        if (instance == null) {
            delegate = u56c2.娬(context, s);
            instance = new SecurityReportClient();
        }
        return instance;
    }

    @Override
    public ReportRequestBuilder a(ReportRequestTypes s) throws InterruptedException {
        DataReportRequest request = ReportRequestMapper.toDataReportRequest(s); // translate report request into tscenter dto
        return ReportRequestMapper.toReportBuilder(delegate.a(request));
    }

    @Override
    public boolean a(String s) throws JSONException {
        return delegate.a(s);
    }
}
