package booster.cleaner.optimizer.appwall;

/**
 * One screen of the offer wall, as DataUtils lists them.
 */
public class Screen {
}
