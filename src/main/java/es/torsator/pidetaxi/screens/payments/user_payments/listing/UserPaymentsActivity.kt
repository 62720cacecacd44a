/*
 * Shows the user's payment methods: a paged list of credit cards, a PayPal list, a
 * subscriber-account list and a fixed cash row. Each onResume resets the paging state and requests
 * the first card page, the subscriber accounts, the app settings and the user info; the PayPal
 * list is built only when the user info arrives. A row action stores the chosen item, asks for
 * confirmation and then calls the presenter's delete. The presenter answers through
 * onDeletePaymentSuccess or one of the error methods. The add menu item is visible only while the
 * filtered list of app payment methods is non-empty.
 */
package es.torsator.pidetaxi.screens.payments.user_payments.listing

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseActivity
import es.torsator.pidetaxi.base.OnActionListener
import es.torsator.pidetaxi.base.RecyclerViewScrollListener
import es.torsator.pidetaxi.customcomponents.views.PideTaxiTextView
import es.torsator.pidetaxi.entities.CreditCardInfo
import es.torsator.pidetaxi.entities.ListBaseResponse
import es.torsator.pidetaxi.entities.PayPalInfo
import es.torsator.pidetaxi.entities.SubscriberDataAccount
import es.torsator.pidetaxi.entities.UserResponse
import es.torsator.pidetaxi.enums.ToolbarType
import es.torsator.pidetaxi.modules.userinfo.UserInfoGeneralContract
import es.torsator.pidetaxi.modules.userinfo.UserInfoGeneralPresenter
import es.torsator.pidetaxi.screens.payments.app_payment_methods.listing.AppPaymentMethodsActivity
import es.torsator.pidetaxi.screens.payments.user_payments.details.SubscriberDetailsActivity
import es.torsator.pidetaxi.screens.payments.user_payments.listing.adapters.UserCreditCardsAdapter
import es.torsator.pidetaxi.screens.payments.user_payments.listing.adapters.UserPayPalAccountsAdapter
import es.torsator.pidetaxi.screens.payments.user_payments.listing.adapters.UserSubscriberAccountsAdapter
import es.torsator.pidetaxi.screens.payments.utils.PaymentMethodModel
import es.torsator.pidetaxi.screens.payments.utils.PaymentType
import es.torsator.pidetaxi.storage.LocalStorage
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.views.ConfirmationDialogListener
import es.torsator.pidetaxi.utils.views.PaymentMethodDeletionDialogListener

/**
 * Implements both contracts so that one instance receives callbacks from mPresenter and from
 * userInfoPresenter.
 */
class UserPaymentsActivity : BaseActivity<UserPaymentsContract.View, UserPaymentsPresenter>(),
    UserPaymentsContract.View, UserInfoGeneralContract.View {

  override var mPresenter: UserPaymentsPresenter = UserPaymentsPresenter()

  private lateinit var linearLayoutManager: LinearLayoutManager
  /**
   * The last page requested; getPayments increments it before each request, so after initData sets
   * it to 0 the first request asks for page 1.
   */
  private var pageNumber = 0
  /**
   * Derived in showUserCreditCards. It stays 0 until the first page arrives.
   */
  private var totalPages = 0
  /**
   * Set before each page request and cleared on success or failure; the scroll listener reads it
   * through isLoading.
   */
  private var isLoadingMorePayments = false
  private var creditCardToBeDeleted: CreditCardInfo? = null
  private var payPalAccountToBeDeleted: PayPalInfo? = null
  /**
   * Read by showRemoveSubscriberError, so it must be set by onSubscriberActionListener before that
   * delete is requested.
   */
  private var subscriberToBeDeleted: SubscriberDataAccount? = null
  /**
   * Drives the visibility of the add item in onPrepareOptionsMenu. It starts empty, so the item is
   * hidden until app settings arrive.
   */
  private var appPaymentmethods: MutableList<String> = mutableListOf()
  /**
   * Separate from mPresenter; it is attached in initPresenters and reports to
   * onGettingUserInfoSuccess.
   */
  private var userInfoPresenter = UserInfoGeneralPresenter()

  private lateinit var userCreditCardsAdapter: UserCreditCardsAdapter
  private lateinit var userPayPalAccountsAdapter: UserPayPalAccountsAdapter
  private lateinit var userSubscriberAccountsAdapter: UserSubscriberAccountsAdapter
  /**
   * Created once on first access and reused each time showPayPalAccounts rebuilds the adapter.
   */
  private val payPalLayoutManager by lazy { LinearLayoutManager(this) }
  private val subscriberLayoutManager by lazy { LinearLayoutManager(this) }

  /**
   * Maps the tapped card into a PaymentMethodModel with id, type and last digits as extraInfo.
   * That is the model deletePayment receives once the dialog is confirmed.
   */
  private val onCreditCardActionListener: OnActionListener<CreditCardInfo> =
      object : OnActionListener<CreditCardInfo> {
        override fun onAction(data: CreditCardInfo, actionType: String) {
          creditCardToBeDeleted = data
          val paymentMethodModel = PaymentMethodModel()
          data.id?.let { paymentMethodModel.id = it }
          data.type?.let { paymentMethodModel.type = it }
          data.data!!.cardNumberLastThreeDigits?.let { paymentMethodModel.extraInfo = it }
          showDeleteConfirmationDialog(paymentMethodModel)
        }
      }

  /**
   * The confirmation dialog appears only when the subscriber has a non-null id. The item is stored
   * either way.
   */
  private val onSubscriberActionListener: OnActionListener<SubscriberDataAccount> =
      object : OnActionListener<SubscriberDataAccount> {
        override fun onAction(data: SubscriberDataAccount, actionType: String) {
          subscriberToBeDeleted = data
          data.id?.let { showDeleteSubscriberConfirmationDialog(it) }
        }
      }

  /**
   * Same mapping as the card listener, except that extraInfo is the payer's email.
   */
  private val onPayPalActionListener: OnActionListener<PayPalInfo> =
      object : OnActionListener<PayPalInfo> {
        override fun onAction(data: PayPalInfo, actionType: String) {
          payPalAccountToBeDeleted = data
          val paymentMethodModel = PaymentMethodModel()
          data.id?.let { paymentMethodModel.id = it }
          data.type?.let { paymentMethodModel.type = it }
          data.data!!.payer!!.payerInfo.email.let {
            paymentMethodModel.extraInfo = it
          }
          showDeleteConfirmationDialog(paymentMethodModel)
        }
      }

  /**
   * Opens the subscriber details screen, passing the tapped subscriber serialized with Gson under
   * the "subscriberAccount" key.
   */
  private val onActionListener: OnActionListener<SubscriberDataAccount> =
      object : OnActionListener<SubscriberDataAccount> {
        override fun onAction(data: SubscriberDataAccount, actionType: String) {
          val payPalAccount = LocalStorage.getUser()?.subscriberData.let { list ->
            val accounts = SubscriberDataAccount()
            list?.forEach {
              it.email
            }
          }

          val bundle = Bundle()
          bundle.putString("subscriberAccount", Gson().toJson(data))

          navigateTo(SubscriberDetailsActivity::class.java, bundle)
        }
      }

  override fun getContentLayout(): Int = R.layout.activity_user_payments

  override var toolbarType: ToolbarType = ToolbarType.NORMAL

  /**
   * The presenter filters the settings list first; only the filtered result decides whether the
   * add item shows.
   */
  override fun onGettingAppPaymentMethodsSuccess(appPaymentMethods: List<String>) {
    handleAddPaymentButton(mPresenter.filterPaymentMethods(appPaymentMethods).toMutableList())
  }

  /**
   * invalidateOptionsMenu causes onPrepareOptionsMenu to run again, which applies the new list to
   * the add item.
   */
  private fun handleAddPaymentButton(filteredPaymentMethods: MutableList<String>) {
    appPaymentmethods = filteredPaymentMethods
    invalidateOptionsMenu()
  }

  /**
   * Chooses the sentence by payment type. A type other than credit card or PayPal shows no error
   * at all.
   */
  override fun showRemovePaymentError(paymentMethod: PaymentMethodModel) {
    if (paymentMethod.type == PaymentType.CREDIT_CARD.type) {
      val title = getString(R.string.error_payment_remove_title)
      val body = String.format(getString(R.string.error_payment_method_body),
          getString(R.string.error_sentence_credit_card),
          paymentMethod.extraInfo)
      showError(title, body)
    } else if (paymentMethod.type == PaymentType.PAY_PAL.type) {

      val title = getString(R.string.error_payment_remove_title)
      val body = String.format(getString(R.string.error_payment_method_body),
          getString(R.string.error_sentence_paypal_account),
          paymentMethod.extraInfo)
      showError(title, body)
    }
  }

  override fun showRemoveSubscriberError() {
    val title = getString(R.string.error_payment_remove_title)
    val body = String.format(getString(R.string.error_payment_method_body),
        getString(R.string.error_sentence_subscriber_account), subscriberToBeDeleted?.subscriberName)
    showError(title, body)
  }

  /**
   * The card adapter is built here, before the first onResume, because initData clears the
   * lateinit userCreditCardsAdapter. The hint snackbar is shown on every creation of the screen.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setToolbarTitle(R.string.title_payment_details)
    initCreditCardsAdapter()
    val snackBar =
        Snackbar.make(findViewById<NestedScrollView>(R.id.nsvContainer),
            getString(R.string.hint_some_payment_methods), -2)
    snackBar.show()
    initPresenters()
  }

  /**
   * Must run before onResume calls getUserInfo so that the result has a view to report to.
   */
  private fun initPresenters() {
    userInfoPresenter.attachView(this)
  }

  override fun onGettingUserInfoSuccess(userResponse: UserResponse) {
    this.showPayPalAccounts()
  }

  /**
   * Runs on first start and on every return to the screen, so all lists are reloaded. The card
   * list is cleared first by initData.
   */
  override fun onResume() {
    super.onResume()
    initData()
    initCashLayout()
    this.getPayments()
    this.showSubscriberAccounts()
    mPresenter.getAppSettings()
    userInfoPresenter.getUserInfo()
  }

  /**
   * Without this reset, returning to the screen would append page 1 again after the previously
   * loaded cards.
   */
  private fun initData() {
    pageNumber = 0
    totalPages = 0
    isLoadingMorePayments = false
    userCreditCardsAdapter.clear()
  }

  /**
   * The cash row is a static part of the layout filled in here; its delete icon is hidden, so it
   * offers no removal action.
   */
  private fun initCashLayout() {
    findViewById<ImageView>(R.id.deleteIv).gone()
    findViewById<PideTaxiTextView>(R.id.creditCardTypeTv).setText(R.string.cash)
    findViewById<PideTaxiTextView>(R.id.creditCardDigits).setText(R.string.def)
    findViewById<ImageView>(R.id.creditCardImageIv).setImageResource(R.drawable.ic_cash)
    findViewById<ImageView>(R.id.creditCardImageIv).setBackgroundResource(
        R.drawable.bg_rounded_cash)
  }

  private fun initCreditCardsAdapter() {
    userCreditCardsAdapter = UserCreditCardsAdapter(mutableListOf(), onCreditCardActionListener)
    linearLayoutManager = LinearLayoutManager(this)
    val rvCreditCards = findViewById<RecyclerView>(R.id.creditCardsRv)
    rvCreditCards.setNestedScrollingEnabled(false)
    rvCreditCards.layoutManager = linearLayoutManager
    rvCreditCards.adapter = userCreditCardsAdapter

    // The scroll listener calls loadMoreItems to fetch the next page; the overrides below supply
    // its page count, last-page and loading checks from this activity's fields.
    rvCreditCards.addOnScrollListener(object : RecyclerViewScrollListener(linearLayoutManager) {
      override fun loadMoreItems() {
        this@UserPaymentsActivity.getPayments()
      }

      override fun getTotalPageCount(): Int {
        return totalPages
      }

      // For example, after page 3 of 3 has arrived, 3 >= 3 stops further loads. Before any
      // response totalPages is 0, so it also reports the last page.
      override fun isLastPage(): Boolean {
        return pageNumber >= totalPages
      }

      override fun isLoading(): Boolean {
        return isLoadingMorePayments
      }
    })
  }

  /**
   * The increment happens before the request; onGettingUserPaymentsFailed steps it back so that
   * the same page is asked for again.
   */
  private fun getPayments() {
    pageNumber++
    isLoadingMorePayments = true
    mPresenter.getUserPayments(pageNumber)
  }

  override fun showUserCreditCards(userCreditCards: ListBaseResponse<List<CreditCardInfo>>) {
    isLoadingMorePayments = false
    // Trusts the page number from the response over the local count.
    pageNumber = userCreditCards.pageNumber
    // Rounds up: for example, a totalCount of 25 with a pageSize of 10 gives 2, and the remainder
    // of 5 raises it to 3 pages.
    totalPages = userCreditCards.totalCount / userCreditCards.pageSize
    if (userCreditCards.totalCount % userCreditCards.pageSize > 0) {
      totalPages++
    }
    // Entries of any other type on the page are dropped. The remaining cards are appended to the
    // cards already shown.
    val onlyCreditCards: MutableList<CreditCardInfo> = mutableListOf()
    userCreditCards.result.forEach {
      if (it.type == PaymentType.CREDIT_CARD.type) {
        onlyCreditCards.add(it)
      }
    }
    userCreditCardsAdapter.addCreditCards(onlyCreditCards)
  }

  override fun onGettingUserPaymentsFailed() {
    // The failed page is asked for again on the next scroll.
    isLoadingMorePayments = false
    pageNumber--
  }

  /**
   * Replaces the adapter each time user info arrives, taking the PayPal accounts from the
   * presenter.
   */
  private fun showPayPalAccounts() {
    val payPalAccounts = mPresenter.getPayPalAccounts()
    userPayPalAccountsAdapter =
        UserPayPalAccountsAdapter(payPalAccounts.toMutableList(), onPayPalActionListener)
    val rvPayPalAccounts = findViewById<RecyclerView>(R.id.payPalRv)
    rvPayPalAccounts.setNestedScrollingEnabled(false)
    rvPayPalAccounts.layoutManager = payPalLayoutManager
    rvPayPalAccounts.adapter = userPayPalAccountsAdapter
  }

  private fun showSubscriberAccounts() {
    val subscriberAccounts = mPresenter.getSubscriberAccounts()
    // Only a non-empty list is attached to the RecyclerView.
    if (subscriberAccounts != null && !subscriberAccounts.isNullOrEmpty()) {
      userSubscriberAccountsAdapter =
          UserSubscriberAccountsAdapter(subscriberAccounts.toMutableList(), onActionListener,
              onSubscriberActionListener)
      val rvSubscriberAccounts = findViewById<RecyclerView>(R.id.subscriberRv)
      rvSubscriberAccounts.isNestedScrollingEnabled = false
      rvSubscriberAccounts.layoutManager = subscriberLayoutManager
      rvSubscriberAccounts.adapter = userSubscriberAccountsAdapter
      userSubscriberAccountsAdapter.notifyDataSetChanged()
    } else {
      // The adapter is still assigned when the list is empty, so onDeletePaymentSuccess calls into
      // it once user info has loaded.
      userSubscriberAccountsAdapter =
          UserSubscriberAccountsAdapter(mutableListOf(), onActionListener,
              onSubscriberActionListener)
    }
  }

  /**
   * One success callback serves all three lists: each adapter's delete method is called, and its
   * listener formats extraInfo into the matching success message. The dialog's confirm action does
   * nothing.
   */
  override fun onDeletePaymentSuccess() {
    if (::userSubscriberAccountsAdapter.isInitialized) userSubscriberAccountsAdapter.deleteSubscriberAccount(object : PaymentMethodDeletionDialogListener {
      override fun onClick(extraInfo: String) {
        val body = String.format(getString(R.string.msg_subscriber_removed_successfully), extraInfo)
        showDialogWithAction(body, object: ConfirmationDialogListener{
          override fun onClick() {

          }})
      }
    })
    // Needs no isInitialized guard, because this adapter is assigned in onCreate.
    userCreditCardsAdapter.deleteCreditCard(object : PaymentMethodDeletionDialogListener {
      override fun onClick(extraInfo: String) {
        val body = String.format(getString(R.string.msg_credit_card_removed_successfully), extraInfo)
        showDialogWithAction(body, object: ConfirmationDialogListener{
          override fun onClick() {

          }})
      }
    })
    // userPayPalAccountsAdapter is assigned only in showPayPalAccounts, so a delete success
    // arriving before user info has loaded leaves the PayPal list untouched.
    if (::userPayPalAccountsAdapter.isInitialized) userPayPalAccountsAdapter.deletePayPalAccount(object : PaymentMethodDeletionDialogListener {
      override fun onClick(extraInfo: String) {
        val body = String.format(getString(R.string.msg_paypal_removed_successfully), extraInfo)
        showDialogWithAction(body, object: ConfirmationDialogListener{
          override fun onClick() {

          }})
      }

    })
  }

  /**
   * The delete request is sent only after the user confirms. The model built by the row listener
   * is captured for that moment.
   */
  private fun showDeleteConfirmationDialog(paymentMethodModel: PaymentMethodModel) {
    showConfirmationDialog(object : ConfirmationDialogListener {
      override fun onClick() {
        mPresenter.deletePayment(paymentMethodModel)
      }
    })
  }

  /**
   * Subscriber deletion goes through a separate presenter call that takes only the id.
   */
  private fun showDeleteSubscriberConfirmationDialog(subscriberId: String) {
    showConfirmationDialog(object : ConfirmationDialogListener {
      override fun onClick() {
        mPresenter.deleteSubscriberAccount(subscriberId)
      }
    })
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_add, menu)
    return true
  }

  /**
   * Tells the app payment methods screen that it was opened from this screen.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.add) {
      val bundle = Bundle()
      bundle.putString("comingFromScreen", "userPaymentsActivity")
      navigateTo(AppPaymentMethodsActivity::class.java, bundle)
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Treats the first item of the inflated menu as the add item, shown only while appPaymentmethods
   * has entries.
   */
  override fun onPrepareOptionsMenu(menu: Menu): Boolean {
    menu.getItem(0).isVisible = appPaymentmethods.isNotEmpty()
    return super.onPrepareOptionsMenu(menu)
  }
}
