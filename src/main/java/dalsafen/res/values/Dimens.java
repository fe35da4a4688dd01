/*
 * Empty interface with no members, so implementing or referencing it adds nothing.
 */
package dalsafen.res.values;

public interface Dimens {
    
}
