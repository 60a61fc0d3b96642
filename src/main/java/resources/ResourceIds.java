/*
 * Gives views' R.id values a second set of names, so code can find views through ResourceIds. Each
 * constant equals an R.id value, so findViewById with either name returns the same view, and the
 * aliases further down rely on that.
 */
package resources;

import smart.tap.rappid.in.R;

/**
 * View ids that the code reaches through {@code ResourceIds.<name>} rather than {@code R.id}.
 * Each field is the R.id of the view with the same name, except the four aliases of the
 * dialog_close_app views that NoInternet uses (closeImage, cancelText, exitText, restartText).
 */
public final class ResourceIds {

    /**
     * Private, so the class only holds its constants and is never instantiated.
     */
    private ResourceIds() {
    }

    // activity_customers
    public static final int go_back_img = R.id.go_back_img;
    /**
     * Android gives each id one value across all layouts, so a constant listed under one layout
     * also finds a view with that id in any other layout.
     */
    public static final int title_head_txt = R.id.title_head_txt;
    public static final int searchToggleImg = R.id.searchToggleImg;
    public static final int searchLayout = R.id.searchLayout;
    public static final int searchEdt = R.id.searchEdt;
    public static final int searchImg = R.id.searchImg;
    public static final int reloadImg = R.id.reloadImg;
    public static final int progressBar = R.id.progressBar;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int customersRecycler = R.id.customersRecycler;
    public static final int loadMoreFab = R.id.loadMoreFab;
    public static final int addCustomerFab = R.id.addCustomerFab;

    // single_customer
    public static final int customerLayout = R.id.customerLayout;
    /**
     * Each line names an R.id field, so renaming or removing that id in a layout stops this class
     * from compiling until the line is changed to match.
     */
    public static final int genderIcon = R.id.genderIcon;
    public static final int customerName = R.id.customerName;
    public static final int customerMobile = R.id.customerMobile;
    public static final int lastUpdated = R.id.lastUpdated;
    public static final int totalAmount = R.id.totalAmount;
    public static final int attendanceLayout = R.id.attendanceLayout;
    public static final int attendanceText = R.id.attendanceText;

    // dialog_close_app, as AppUtils names its views
    public static final int dialog_cross = R.id.dialog_cross;
    public static final int dialog_sign_out_cancel = R.id.dialog_sign_out_cancel;
    public static final int dialog_close = R.id.dialog_close;
    public static final int dialog_sign_out = R.id.dialog_sign_out;

    // dialog_close_app, as NoInternet names the same four views
    public static final int closeImage = R.id.dialog_cross;
    public static final int cancelText = R.id.dialog_sign_out_cancel;
    public static final int exitText = R.id.dialog_close;
    public static final int restartText = R.id.dialog_sign_out;

    // activity_no_internet
    public static final int retryButton = R.id.retryButton;

    // activity_purchasecode
    public static final int purchaseCodeInput = R.id.purchaseCodeInput;
    public static final int verifyButton = R.id.verifyButton;

    // activity_nfc_write
    public static final int nfcTextInput = R.id.nfcTextInput;
    public static final int writeButton = R.id.writeButton;
    public static final int statusText = R.id.statusText;

    // dialog_printers
    public static final int printers_dialog_cross = R.id.printers_dialog_cross;
    public static final int tv_no_printers = R.id.tv_no_printers;
    public static final int rv_printers = R.id.rv_printers;
    public static final int tv_open_bt_settings = R.id.tv_open_bt_settings;
    public static final int re_printers = R.id.re_printers;

    // single_printer
    public static final int printerLayout = R.id.printerLayout;
    public static final int printerName = R.id.printerName;
    public static final int printerAddress = R.id.printerAddress;
    public static final int printerProgress = R.id.printerProgress;

    // dialog_verify_customer (NFCread)
    public static final int remarkInput = R.id.remarkInput;
    /**
     * NFCread reads the verify dialog's amount and remark through R.id. These constants have the
     * same values, so either route finds the same fields.
     */
    public static final int amountInput = R.id.amountInput;
    public static final int inCard = R.id.inCard;
    /**
     * inCard and outCard are the two cards that NFCread tints to show the in or out choice.
     */
    public static final int outCard = R.id.outCard;

    // single_suggestion
    public static final int suggestionText = R.id.suggestionText;
}
