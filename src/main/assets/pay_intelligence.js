// Retain-window decision of the cashier: which retain window, if any, to show when the user is about
// to leave a payment. Input: the retain context of the trade (process, function, behavior,
// trade_no, has_voucher, and for decideAvailableWndType the windows the page can show in
// available_wnd_types). Output: sub_type (the window, "none" for no window), rule_id (the rule that
// decided) and is_client_decision "1". A trade gets at most one retain window; the store
// (clientDecision) remembers the trades that had one.

var RETAIN_SHOWN_KEY = "cjpay_pi_retain_shown_";

function result(subType, ruleId) {
    return { sub_type: subType, rule_id: ruleId, is_client_decision: "1" };
}

function decide(p) {
    var process = p.process || "Unknown";
    var fn = p["function"] || "Default";
    if (p.behavior && p.behavior !== "ClosePage") {
        return result("none", "not_close_page");
    }
    if (p.trade_no && String(clientDecision.storeStringRead(RETAIN_SHOWN_KEY + p.trade_no, "0")) === "1") {
        return result("none", "shown_once");
    }
    if ((process === "Verify" || process === "ConfirmAndVerify") && (fn === "Password" || fn === "SMS")) {
        return result("verify_retain", "verify_in_progress");
    }
    if (p.has_voucher === true || p.has_voucher === "1") {
        return result("voucher_retain", "has_voucher");
    }
    return result("default_retain", "default");
}

function remember(p, r) {
    if (r.sub_type !== "none" && p.trade_no) {
        clientDecision.storeStringWrite(RETAIN_SHOWN_KEY + p.trade_no, "1");
    }
    return JSON.stringify(r);
}

function decideWndType(input) {
    var p = JSON.parse(input);
    return remember(p, decide(p));
}

// Like decideWndType, but only a window the page can show: else the default window, else none.
function decideAvailableWndType(input) {
    var p = JSON.parse(input);
    var r = decide(p);
    var available = p.available_wnd_types;
    if (r.sub_type !== "none" && available && available.indexOf(r.sub_type) < 0) {
        r = available.indexOf("default_retain") >= 0 ? result("default_retain", "fallback_available") : result("none", "not_available");
    }
    return remember(p, r);
}
