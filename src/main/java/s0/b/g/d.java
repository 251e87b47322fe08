/*
 * Empty public class with no fields or methods.
 */
package s0.b.g;

public class d {

}
