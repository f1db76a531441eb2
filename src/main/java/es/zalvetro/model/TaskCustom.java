package es.zalvetro.model;

/**
 * Element type of Tasks.properties, which nothing fills or reads; it holds no data.
 */
public class TaskCustom {
}
