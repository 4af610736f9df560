package sessionentry

import com.girgir.proto.svc.revenue.nano.Revenue

/** The customer service session pinned in the session list. */
data class CustomerServiceData(val resp: Revenue.QueryCustomerServiceResp)
