/*
 * Creates an instance of a class through its no-argument constructor and sets each declared field
 * by reflection to a random value chosen by the field's type. Enums, numeric types, booleans,
 * strings (random UUID text) and BigInteger get direct random values; other object types are
 * filled by recursively building a new instance of the field's type.
 */
package com.calvetro.pricepirates.android.sync;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Random;
import java.util.UUID;

public class SyncTestObjectPopulator {

    private Random random = new Random();

    /**
     * Requires a no-argument constructor; getDeclaredFields covers only this class's own fields,
     * not inherited ones, and setAccessible lets private fields be set.
     */
    public <T> T createAndFill(Class<T> clazz) throws Exception {
        T instance = clazz.newInstance();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            Object value = getRandomValueForField(field);
            field.set(instance, value);
        }
        return instance;
    }

    private Object getRandomValueForField(Field field) throws Exception {
        Class<?> type = field.getType();
        Object o;
        if (type.isEnum()) {
            Object[] enumValues = type.getEnumConstants();
            o = enumValues[random.nextInt(enumValues.length)];
        } else if (type.equals(Integer.TYPE) || type.equals(Integer.class)) {
            o = random.nextInt();
        } else if (type.equals(Long.TYPE) || type.equals(Long.class)) {
            // Math.abs makes the value non-negative except for Integer.MIN_VALUE, whose absolute
            // value stays negative.
            o = (long) Math.abs(random.nextInt());
        } else if (type.equals(Double.TYPE) || type.equals(Double.class)) {
            o = random.nextDouble();
        } else if (type.equals(Float.TYPE) || type.equals(Float.class)) {
            o = random.nextFloat();
        } else if (type.equals(String.class)) {
            o = UUID.randomUUID().toString();
        } else if (type.equals(BigInteger.class)) {
            o = BigInteger.valueOf(random.nextInt());
        } else if (type.equals(Boolean.TYPE) || type.equals(Boolean.class)) {
            o = random.nextBoolean();
        } else if (type.isPrimitive()) {
            throw new Exception("handle random value for type " + type.toString());
        } else {
            // Any other type, for example a collection or boxed Short, is filled recursively,
            // which needs that type to have a usable no-argument constructor.
            o = createAndFill(type);
        }
        return o;
    }
}
