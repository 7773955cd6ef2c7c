/*
 * Folds the finer passport-power regions into the broader WorldRegion groups; the when is
 * exhaustive, so a new PassportPowerRegion value needs a branch here.
 */
package com.tellelin.app.data.model

fun PassportPowerRegion.toWorldRegion(): WorldRegion = when (this) {
    PassportPowerRegion.EAST_ASIA, PassportPowerRegion.SOUTHEAST_ASIA,
    PassportPowerRegion.SOUTH_ASIA, PassportPowerRegion.CENTRAL_ASIA -> WorldRegion.ASIA
    PassportPowerRegion.MIDDLE_EAST -> WorldRegion.MIDDLE_EAST
    PassportPowerRegion.EUROPE -> WorldRegion.EUROPE
    // Caribbean counts as Americas along with both continents.
    PassportPowerRegion.NORTH_AMERICA, PassportPowerRegion.SOUTH_AMERICA,
    PassportPowerRegion.CARIBBEAN -> WorldRegion.AMERICAS
    PassportPowerRegion.AFRICA -> WorldRegion.AFRICA
    PassportPowerRegion.OCEANIA -> WorldRegion.OCEANIA
}
