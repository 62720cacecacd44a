/*
 * Declares no members, so it offers only what BaseRepo provides.
 */
package es.torsator.pidetaxi.screens.subscriber.subscriber_configurations

import es.torsator.pidetaxi.base.BaseRepo

class SubscriberConfigurationsRepo : BaseRepo() {
}
