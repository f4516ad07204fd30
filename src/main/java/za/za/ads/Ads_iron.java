/*
 * Declares an empty class with no fields or methods.
 */
package za.za.ads;

public class Ads_iron {
}
