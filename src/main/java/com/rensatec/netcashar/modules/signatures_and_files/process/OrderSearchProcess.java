/*
 * Finds a pending order by id. It first looks in the orders passed to setSearchData, and only if
 * the order is not there does it request the last 30 days of orders from the server. A fetched
 * order is described with the components in componentsByType; when that map is null, the
 * components are loaded first and completion waits for their response. Server replies arrive in
 * onNotificationPosted, and workCompleted passes the found order to the attached
 * PendingOrderListener. setSearchData should run before a search, because the request uses the
 * contract and product codes it stores.
 */
package com.rensatec.netcashar.modules.signatures_and_files.process;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.Tools;
import com.rensatec.netcashar.io.process.ProcessListener;
import com.rensatec.netcashar.model.InfoComponent;
import com.rensatec.netcashar.model.Order;
import com.rensatec.netcashar.model.PendingOrder;
import com.rensatec.netcashar.model.UserConfiguration;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveOrdersOperation;
import com.rensatec.netcashar.modules.signatures_and_files.operations.RetrieveSignableComponentsOperation;

import app.response.JsonParserResponse;
import app.xml.JsonResponseBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Procesamiento de búsqueda de Ordenes pendientes.
 *
 */
public class OrderSearchProcess extends SignableComponentProcess {
  private static final String WORK_SEARCH_PENDING_ORDER = "SearchPendingOrder";

  /**
   * Orders the caller already holds, searched before any request is made. When this is null, every
   * search goes to the server.
   */
  private List<Order> orders;
  private String contractId;
  private String productCode;
  private String orderId;
  /**
   * Order found by the latest server search. requestOrders resets it, and the components response
   * reads it to know which order to finish.
   */
  private PendingOrder pendingOrder;

  public OrderSearchProcess() {
    super();
    id = "OrderSearchProcess";
  }

  /**
   * Returns the listener only when it implements PendingOrderListener. With any other listener,
   * workCompleted notifies no one.
   */
  private PendingOrderListener getOrderSearchListener() {
    ProcessListener listener = this.listener;
    if (listener instanceof PendingOrderListener) {
      return (PendingOrderListener) listener;
    } else {
      return null;
    }
  }

  /**
   * Scans the list in order and returns the first PendingOrder whose id equals orderId. Entries
   * that are not PendingOrder are skipped even when their id matches. A null list gives null.
   * orderId must not be null, because equals is called on it.
   */
  private PendingOrder findPendingOrder(String orderId, List<Order> orders) {
    PendingOrder pendingOrder = null;
    if (orders != null) {
      boolean finished = false;
      for (int idx = 0; idx < orders.size() && !finished; idx++) {
        Order order = orders.get(idx);
        if (order instanceof PendingOrder) {
          if (orderId.equals(order.getId())) {
            pendingOrder = (PendingOrder) order;
            finished = true;
          }
        }
      }
    }
    return pendingOrder;
  }

  private void requestOrders(String orderId) {
    // Kept so the response handler looks for the same id in the list the server returns.
    this.orderId = orderId;
    pendingOrder = null;
    Session session = getSession();
    // Without a session or user configuration, no request is sent, and this method reports no
    // completion, error or cancel.
    if (session != null) {
      UserConfiguration userConfig = session.getUserConfiguration();
      if (userConfig != null) {
        String productBankCode = session.getFormattedBankCode();
        Integer bankCode = userConfig.getBankCodeProd();
        // A null product bank code is sent as an empty string rather than left out.
        String sBankCode = (bankCode != null ? String.valueOf(bankCode) : "");
        Date today = new Date();
        // Orders created more than 30 days before the search are outside the requested range, so
        // they cannot be found this way.
        Date fromDate = Tools.addDays(today, -30);

        invokeOperation(new RetrieveOrdersOperation(getToolBox(), contractId, productCode, orderId,
                                                    productBankCode, sBankCode, fromDate, today));
      }
    }
  }

  // Establecer datos que necesita este proceso.
  public void setSearchData(List<Order> orders, String contractId, String productCode, HashMap<String, InfoComponent> componentsByType) {
    this.orders = orders;
    this.contractId = contractId;
    this.productCode = productCode;
    // A non-null map lets a fetched order be described at once, without a components request.
    this.componentsByType = componentsByType;
  }

  /**
   * Buscar una orden pendiente por su ID.
   *
   * @param orderId ID de la orden a buscar
   */
  public void searchPendingOrder(String orderId) {
    // The work starts before the id is checked, so an empty id is reported as cancelled under the
    // same work id.
    startWork(WORK_SEARCH_PENDING_ORDER, orderId);
    if (!TextUtils.isEmpty(orderId)) {
      boolean finished = false;
      // Primero se busca en las ordenes ya cargadas; si no está, se consultan.
      if (orders != null) {
        PendingOrder pendingOrder = findPendingOrder(orderId, orders);
        if (pendingOrder != null) {
          finished = true;
          notifyWorkCompleted(WORK_SEARCH_PENDING_ORDER, pendingOrder);
        }
      }
      if (!finished) {
        requestOrders(orderId);
      }
    } else {
      notifyWorkCancelled(WORK_SEARCH_PENDING_ORDER);
    }
  }

  @Override
  protected void onNotificationPosted(String operationId, Object data) {
    if ("RetrieveOrdersOperation".equals(operationId)) {
      // The payload is resolved to the handler that parsed it. A handler of any other type is
      // ignored with no notification.
      JsonResponseBase handler = JsonParserResponse.findHandler(data);
      if (handler instanceof RetrieveOrdersOperation) {
        RetrieveOrdersOperation op = (RetrieveOrdersOperation) handler;
        resetCurrentOperation(op);
        // The list is examined only when processResponse accepts the response for the search work.
        if (processResponse(op, null, WORK_SEARCH_PENDING_ORDER, false)) {
          ArrayList<Order> ordenes = op.getOrders();
          pendingOrder = findPendingOrder(orderId, ordenes);
          if (pendingOrder != null) {
            if (componentsByType != null) {
              applyComponentDescription(pendingOrder);
              notifyWorkCompleted(WORK_SEARCH_PENDING_ORDER, pendingOrder);
            } else {
              // With no component map yet, the order stays in pendingOrder and completion waits
              // for the RetrieveSignableComponentsOperation response.
              loadComponents();
            }
          } else {
            // Reported under error code 12001, with a localized message, when the returned list
            // has no pending order with the requested id.
            notifyWorkError(WORK_SEARCH_PENDING_ORDER, 12001, getString(R.string.order_not_found_error_message));
          }
        }
      }
    } else if ("RetrieveSignableComponentsOperation".equals(operationId)) {
      JsonResponseBase handler = JsonParserResponse.findHandler(data);
      if (handler instanceof RetrieveSignableComponentsOperation) {
        RetrieveSignableComponentsOperation op = (RetrieveSignableComponentsOperation) handler;
        resetCurrentOperation(op);
        if (processResponse(op, null, WORK_SEARCH_PENDING_ORDER, false)) {
          ArrayList<InfoComponent> componentList = op.getComponents();
          // A null component list, or no order from the earlier step, ends here with no
          // notification at all.
          if (componentList != null && pendingOrder != null) {
            if (componentsByType == null) {
              componentsByType = new HashMap<String, InfoComponent>();
            } else {
              // The map is refilled rather than replaced. When it is the map given to
              // setSearchData, the caller's map gets the new components too.
              componentsByType.clear();
            }
            for (InfoComponent component : componentList) {
              String componentType = component.getOrderType();
              // Keyed by order type. When two components share a type, the later one in the list
              // wins.
              componentsByType.put(componentType, component);
            }
            syncComponentDescriptions();
            applyComponentDescription(pendingOrder);
            notifyWorkCompleted(WORK_SEARCH_PENDING_ORDER, pendingOrder);
          }
        }
      }
    } else {
      super.onNotificationPosted(operationId, data);
    }
  }

  @Override
  public void resume() {
    super.resume();
  }

  @Override
  public void start(AppComponents appComponents) {
    super.start(appComponents);
  }

  @Override
  public void stop() {
    super.stop();
  }

  @Override
  protected void workCompleted(String workId, Object data) {
    PendingOrderListener orderSearchListener = getOrderSearchListener();
    if (orderSearchListener != null) {
      if (workId != null) {
        if (WORK_SEARCH_PENDING_ORDER.equals(workId)) {
          if (data instanceof PendingOrder) {
            pendingOrder = (PendingOrder) data;
          }
          setStatus(IDLE_STATUS);
          // The stored pendingOrder is passed on. If the completion data is not a PendingOrder,
          // the previous result is delivered instead, which may be null.
          orderSearchListener.onPendingOrderSelected(pendingOrder);
        }
      }
    }
  }

  public synchronized void attachOrderSearchListener(PendingOrderListener listener) {
    super.attachToListener(listener);
  }
}
