CREATE TABLE Sales (Country VARCHAR(40), City VARCHAR(40), SaleYear INT, SaleDate DATE, Amount DECIMAL(10,3), Units INT);
INSERT INTO Sales VALUES
('Uruguay', 'Montevideo', 2023, '2023-03-10', 1200.505, 12),
('Uruguay', 'Salto', 2023, '2023-07-21', 300.25, 3),
('Uruguay', 'Montevideo', 2024, '2024-02-05', 1500.00, 15),
('Argentina', 'Buenos Aires', 2023, '2023-05-14', 2500.75, 20),
('Argentina', 'Rosario', 2024, '2024-09-30', 800.40, 8),
('Chile', 'Santiago', 2023, '2023-11-02', 950.00, 9),
('Chile', 'Santiago', 2024, '2024-04-18', 1100.10, 11);
