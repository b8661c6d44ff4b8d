/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package de.tallevik.babyplaces.location;

public interface ILocationInterested {

}
