/*
 * Implements the cost center bottom sheet's callback, so the activity can pass an instance that
 * receives the chosen CustomParams.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_configurations

import es.torsator.pidetaxi.entities.CustomParams
import es.torsator.pidetaxi.screens.subscriber.subscriber_rules.cost_center.CostCenterBottomSheet

class SubscriberConfigurationsCostCenterCommunicator :
    CostCenterBottomSheet.CostCenterBottomSheetCommunicator {
    override fun onCostCenterSelected(subscriberCostCenter: CustomParams) {

    }
}
